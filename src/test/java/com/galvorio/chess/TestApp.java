package com.galvorio.chess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvorio.ui.AppConfig;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ImagePickerActivity;
import com.galvorio.ui.Page;
import com.galvorio.ui.Point2;
import com.galvorio.ui.Size;
import com.galvorio.ui.Widget;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The ui state a chess page needs (activity, app state, game timer), as the app's start sets it,
 * and a finger: taps and drags go through the widgets' own touch and click handling.
 */
final class TestApp {
    private TestApp() {
    }

    static AppConfig start() {
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        AppHelper.setActivity(activity);
        ChessRules.setContext(new GameTimer());
        AppConfig app = new AppConfig();
        AppHelper.setAppState(app);
        activity.setContentView(app.getFrame());
        return app;
    }

    /** Shows the page full screen, as the app's page stack does. */
    static <T extends Page> T open(T page) {
        Size screen = AppHelper.getScreenSize();
        AppHelper.getAppState().getFrame().addView(page.getRootView());
        page.setSize(new Size(screen.width, screen.height), false);
        page.setPosition(new Point2(screen.width / 2, screen.height / 2));
        page.display();
        idle(0);
        return page;
    }

    static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    /** Down and up on the spot. */
    static void tap(Widget widget) {
        touch(widget, MotionEvent.ACTION_DOWN, 0, 0);
        touch(widget, MotionEvent.ACTION_UP, 0, 0);
        idle(1);
    }

    /** Down, moves in steps to the offset, up; then the drop animation runs out. */
    static void drag(Widget widget, float dx, float dy) {
        touch(widget, MotionEvent.ACTION_DOWN, 0, 0);
        for (int step = 1; step <= 4; step++) {
            touch(widget, MotionEvent.ACTION_MOVE, dx * step / 4, dy * step / 4);
        }
        touch(widget, MotionEvent.ACTION_UP, dx, dy);
        idle(1);
    }

    /** Events are taken from and given back to the platform's pool, as the input system does. */
    private static void touch(Widget widget, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100 + x, 100 + y, 0);
        ((ViewGroup) widget.getContainer()).getChildAt(0).dispatchTouchEvent(event);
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
