/*
 * Stand-in for the Getui GS analytics SDK (com.getui:gssdk), which the registry doesn't serve: the
 * switch for the SDK's own log output.
 */
package com.getui.gs.ias.core;

public class GsConfig {
    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
