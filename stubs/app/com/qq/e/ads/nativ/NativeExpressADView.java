/*
 * Stand-in for the ad SDK's view of one loaded banner (the ad SDK is not rebuilt here).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }
}
