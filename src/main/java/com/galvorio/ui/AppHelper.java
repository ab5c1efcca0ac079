/*
 * Static process-wide helpers: one Activity stored by setActivity feeds screen size, device id and
 * finishing, while the rest wrap maths, random numbers and logging. setActivity must run before
 * getScreenSize, getAndroidId or finishActivity, because they dereference the stored Activity. Tap
 * slop and screen size are computed on first use and then cached in static fields.
 */
package com.galvorio.ui;

import android.app.Activity;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import java.util.Random;

public class AppHelper {

    public static Activity getActivity() {

        return activity;

    }

    public static float squareRoot(float value) {

        return (float) Math.sqrt(value);

    }

    public static float getTapSlop() {

        // Zero means not yet computed, so the 5 dp conversion happens once and is reused.
        if (tapSlop == 0f) {

            tapSlop = ValueUtils.dpToPx(5f);

        }

        return tapSlop;

    }

    public static float degreesToRadians(float value) {

        return ValueUtils.degreesToRadians(value);

    }

    /**
     * Both bounds are inclusive: randomInt(3, 5) draws nextInt(3), giving 0..2, then adds 3 to
     * give 3..5.
     */
    public static int randomInt(int min, int max) {

        return new Random().nextInt((max - min) + 1) + min;

    }

    public static String getAndroidId() {

        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    public static float getWidthRatio() {

        // Screen width in pixels divided by 768, so a 1536-pixel-wide screen gives 2.0.
        return getScreenSize().width / 768f;

    }

    public static float getZeroFloat() {

        return 0f;

    }

    public static AppConfig getAppState() {

        return appState;

    }

    public static Size getScreenSize() {

        // The display is measured only once, so later rotations still get the first cached Size.
        if (screenSize == null) {

            Display display = getActivity().getWindowManager().getDefaultDisplay();

            Point sizePoint = new Point();

            try {

                display.getSize(sizePoint);

            } catch (NoSuchMethodError e) {

                // Older platforms lack Display.getSize
                sizePoint.x = display.getWidth();

                sizePoint.y = display.getHeight();

            }

            screenSize = new Size();

            screenSize.setWidth(sizePoint.x);

            screenSize.setHeight(sizePoint.y);

        }

        return screenSize;

    }

    public static void setActivity(Activity activity) {

        AppHelper.activity = activity;

    }

    /**
     * The widget's screen position is treated as its centre, and the edges count as inside: for a
     * 100x40 widget centred at (200,100), x must lie in 150..250 and y in 80..120.
     */
    public static boolean isPointInBounds(Point2 point, Widget widget) {

        boolean result = false;

        Point2 center = widget.getScreenPosition();

        Size size = widget.getSize();

        float halfWidth = size.width / 2f;

        float halfHeight = size.height / 2f;

        if (point.x >= center.x - halfWidth && point.y >= center.y - halfHeight && point.x <= center.x + halfWidth && point.y <= center.y + halfHeight) {

            result = true;

        }

        return result;

    }

    public static float power(float base, float exponent) {

        return (float) Math.pow(base, exponent);

    }

    public static boolean isAvailable() {

        return true;

    }

    public static float cosine(float value) {

        return (float) Math.cos(value);

    }

    public static int roundToInt(float value) {

        return Math.round(value);

    }

    public static float randomFloat(float min, float max) {

        // Scales a uniform draw in [0,1) into [min,max), e.g. min 2, max 6 and a draw of 0.5 give
        // 4.
        return (new Random().nextFloat() * (max - min)) + min;

    }

    public static float sine(float value) {

        return (float) Math.sin(value);

    }

    public static void setAppState(AppConfig appState) {

        AppHelper.appState = appState;

    }

    public static void finishActivity() {

        activity.finish();

    }

    /**
     * The message comes first and the tag second, the reverse of Log.d's order.
     */
    public static void logDebug(String message, String label) {

        Log.d(label, message);

    }

    public static String getPlatformCode() {

        return "A";

    }

    private static Activity activity;

    private static float tapSlop;

    private static Size screenSize;

    private static AppConfig appState;

}
