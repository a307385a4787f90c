package com.almetia.ecalllite.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Android 8.0 throws "Only fullscreen opaque activities can request orientation" when a
 * translucent or floating activity has a fixed orientation.
 */
public class FixBuildVersion26Utils {

    /**
     * Reads the activity's window style as the platform does: floating, translucent, or swipe to
     * dismiss without an explicit translucent value.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        // obtainStyledAttributes wants the attribute ids in ascending order
        int[] attrs = {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating,
                android.R.attr.windowSwipeToDismiss};
        Arrays.sort(attrs);
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        try {
            int translucent = Arrays.binarySearch(attrs, android.R.attr.windowIsTranslucent);
            boolean isTranslucent = ta.getBoolean(translucent, false);
            boolean isFloating = ta.getBoolean(Arrays.binarySearch(attrs, android.R.attr.windowIsFloating), false);
            boolean isSwipeToDismiss = !ta.hasValue(translucent)
                    && ta.getBoolean(Arrays.binarySearch(attrs, android.R.attr.windowSwipeToDismiss), false);
            return isFloating || isTranslucent || isSwipeToDismiss;
        } finally {
            ta.recycle();
        }
    }

    /**
     * Sets the activity's own ActivityInfo to an unspecified orientation, so the platform check
     * passes.
     */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
