/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): UnitySendMessage logs,
 * under the tag "UnityPlayer", what the game object would receive, so a run can read it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
