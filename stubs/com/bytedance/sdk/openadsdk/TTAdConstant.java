package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's constants: how an ad's click is handled.
 */
public class TTAdConstant {

    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
