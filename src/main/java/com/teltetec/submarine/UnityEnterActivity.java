/*
 * Adds static entry points to the Unity player activity, each taking the caller's Activity and
 * acting on it. One shows a toast when storage permission is missing, several start
 * SavesMainActivity or ShipUploadActivity with intent extras, and two pass ad calls to GDTManager.
 * One reads a saved username and sends it back into Unity. No state is kept between calls.
 */
package com.teltetec.submarine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.teltetec.submarine.saves.SavesMainActivity;
import com.teltetec.submarine.saves.ShipUploadActivity;
import com.teltetec.submarine.tool.GDTManager;
import com.teltetec.submarine.tool.IUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityEnterActivity extends UnityPlayerActivity {

    public static void CallCheckSDPermission(Activity activity) {

        // Only warns: the toast appears if either storage permission is missing, and nothing here
        // requests the permission.
        if (IUtil.lacksPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                IUtil.lacksPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity.getApplicationContext(), "您没有给予存储权限，游戏可能无法正常运行", Toast.LENGTH_SHORT).show();
        }
    }

    public static void CallSavesMain(Activity activity) {
        Intent intent = new Intent(activity, SavesMainActivity.class);
        activity.startActivity(intent);
    }

    public static void CallWiki(Activity activity) {
        Intent intent = new Intent(activity, SavesMainActivity.class);
        // The "tap" extra is the only difference from CallSavesMain, which sends no extra;
        // CallPersonal sends 3 under the same key.
        intent.putExtra("tap", 2);
        activity.startActivity(intent);
    }

    public static void CallPersonal(Activity activity) {
        Intent intent = new Intent(activity, SavesMainActivity.class);
        intent.putExtra("tap", 3);
        activity.startActivity(intent);
    }

    public static void CallUploadShip(Activity activity, String shipName, boolean isAssembler) {
        Intent intent = new Intent(activity, ShipUploadActivity.class);
        intent.putExtra("shipName", shipName);
        intent.putExtra("isAssembler", isAssembler);
        activity.startActivity(intent);
    }

    public static void CallShowInterstitialAD(Activity activity) {
        GDTManager.showInterstitial(activity, "YOUR_GDT_INTERSTITIAL_POS_ID");
    }

    public static void CallCloseInterstitialAD(Activity activity) {
        GDTManager.closeInterstitialAD();
    }

    public static void CallGetUsername(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
        // Falls back to the four-letter string "null", not a null reference, when the key is
        // absent.
        String username = sp.getString("username", "null");
        Log.e("UnityEnterActivity", "CallGetUsername:" + username);
        // The result is not returned to the caller. It goes through Unity's messaging to
        // onGetUsernameResult on the GameObject named "Main Camera", which must exist in the scene
        // for the message to arrive.
        UnityPlayer.UnitySendMessage("Main Camera", "onGetUsernameResult", username);
    }
}
