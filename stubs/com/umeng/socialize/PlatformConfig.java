// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK (no sharing service here):
// the platform keys are accepted and not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }
}
