package com.galvorio.chess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvorio.Device;
import com.galvorio.callbacks.ChessPuzzles;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Page;

import java.time.Duration;

/**
 * Starts the app through its launcher and shows chess pages on its page stack; a finger whose taps
 * and drags go to the window and through the widgets' own touch and click handling.
 */
final class TestApp {
    private TestApp() {
    }

    static void start() {
        try {
            Device.launch();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Shows the page below the header, as the app shows its screens. */
    static <T extends Page> T open(T page) {
        ChessPuzzles.getApp().pushScreen(page);
        idle(0.1);
        return page;
    }

    static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    /** Down and up on the view's centre, dispatched to the window as the screen does. */
    static void tap(View view) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], down);
        touch(MotionEvent.ACTION_UP, at[0], at[1], down);
        idle(1);
    }

    /**
     * Down on one view's centre, a small first move past the tap slop, moves in steps, up on the
     * other's centre; the drop animation runs out.
     */
    static void drag(View from, View to) {
        float[] start = centre(from);
        float[] end = centre(to);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, start[0], start[1], down);
        touch(MotionEvent.ACTION_MOVE, start[0] + 5, start[1], down);
        touch(MotionEvent.ACTION_MOVE, start[0], start[1], down);
        for (int step = 1; step <= 5; step++) {
            touch(MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * step / 5, start[1] + (end[1] - start[1]) * step / 5, down);
        }
        touch(MotionEvent.ACTION_UP, end[0], end[1], down);
        idle(1);
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Events are taken from and given back to the platform's pool, as the input system does. */
    private static void touch(int action, float x, float y, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        AppHelper.getActivity().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the first clickable view that holds the text, or whose descendant does. */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (target != null && !target.hasOnClickListeners()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                target.performClick();
                idle(1);
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
