// Stand-in for the global settings of the ad SDK, plus the ad server address of the stand-in
// (null: no server, every request ends in NO_AD).
package com.socdm.d.adgeneration;

public final class ADGSettings {
    private static boolean setChildDirected;
    private static boolean childDirectedEnabled;
    private static String adServerUrl;

    private ADGSettings() {
    }

    public static boolean isSetChildDirected() {
        // Always false here, since nothing in this stub sets it; the real settings class has a
        // setChildDirected method.
        return setChildDirected;
    }

    public static boolean isChildDirectedEnabled() {
        return childDirectedEnabled;
    }

    public static void setAdServerUrl(String url) {
        adServerUrl = url;
    }

    public static String getAdServerUrl() {
        return adServerUrl;
    }
}
