package com.norneVio.ADAgents;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class HeadlineAgent {
    // NativeDialogView takes its ad client from here.
    public static TTAdNative mTTAdNative;

    /**
     * Null until this runs; each call replaces the client.
     */
    public static void init(Context context) {
        mTTAdNative = new TTAdNative(context);
    }
}
