/*
 * Stand-in for the Unity engine's player activity (Unity is not rebuilt here): a plain Activity,
 * an empty screen where the game would run.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
