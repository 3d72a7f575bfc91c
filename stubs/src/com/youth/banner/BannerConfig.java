// Stand-in for the youth banner library's com.youth.banner.BannerConfig (not served by any registry):
// banner styles and indicator gravities.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
