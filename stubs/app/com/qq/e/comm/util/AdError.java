/*
 * Stand-in for the ad SDK's error (the ad SDK is not rebuilt here): why no ad was given.
 */
package com.qq.e.comm.util;

public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
