// Stand-in for the Umeng share SDK's global settings (not served by any registry): the values the
// app sets are only kept.
package com.umeng.socialize;

public class Config {
    public static String REDIRECT_URL;
    public static boolean isJumptoAppStore;
}
