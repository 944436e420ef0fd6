// Stand-in for the Appodeal ads SDK: loads and shows nothing.
package com.appodeal.ads;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

public class Appodeal {
    public static final int BANNER_VIEW = 64;
    public static final int NATIVE = 512;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setBannerViewId(int viewId) {
    }

    /**
     * Never shows an ad and returns false here, while the SDK returns true once it shows one.
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static List<Object> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
