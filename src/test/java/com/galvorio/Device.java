/*
 * Wraps one Robolectric activity and acts on its window's decor view. Touches are MotionEvents
 * dispatched to that root, and each input method ends by idling the main looper, so the app reacts
 * before the next step. Reads walk the view tree depth first and skip views that are not shown, so
 * text lists, clicks and image taps all see views in the same tree order.
 */
package com.galvorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.galvorio.ui.AppHelper;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/** The device's part for tests and the start command: touches, keys, waiting, reading and shooting the screen. */
public class Device {

    private final Activity activity;

    public Device(Activity activity) {
        this.activity = activity;
    }

    /** Starts the activity that the manifest declares as the launcher, as the device's launcher does. */
    public static Device launch() throws Exception {
        // A launch starts the app's process afresh, so AppHelper measures this test's screen again.
        Field screenSize = AppHelper.class.getDeclaredField("screenSize");
        // The field must exist under this name, otherwise getDeclaredField has already thrown
        // NoSuchFieldException.
        screenSize.setAccessible(true);
        screenSize.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // Gives the secure ANDROID_ID a fixed value before the activity starts, so a read during
        // startup sees the same id on every launch.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the manifest declares no launcher activity, the intent is null and this line throws
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, and the half-second
        // idle then lets the first posted work run.
        Device device = new Device(Robolectric.buildActivity(type, intent).setup().get());
        device.idle(0.5);
        return device;
    }

    public Activity getActivity() {
        return activity;
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private void touch(int action, float x, float y, long down) {
        // Every event of one gesture shares the down time, so views see a single gesture rather
        // than separate touches.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root().dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        // No looper time passes between down and up, so views see a tap, never a long press.
        touch(MotionEvent.ACTION_UP, x, y, down);
        idle(0.05);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x1, y1, down);
        // Ten evenly spaced moves end exactly on the target. For example, dragging from 0,0 to
        // 100,50 moves through 10,5, then 20,10, and so on up to 100,50.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, down);
        }
        touch(MotionEvent.ACTION_UP, x2, y2, down);
        idle(0.05);
    }

    /** Taps the centre of the first shown view whose text is the given text; false when none shows it. */
    public boolean click(String text) {
        for (TextView view : textViews()) {
            if (text.equals(view.getText().toString())) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The window location and the half-size offsets give the view's centre in the same
                // coordinates that the decor view dispatches in.
                tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
                return true;
            }
        }
        return false;
    }

    /** Types into the text field that has the focus, else the front one shown, as the keyboard does. */
    public boolean type(String text) {
        View focus = activity.getCurrentFocus();
        // A focused field counts only if it is an EditText that is shown.
        boolean focused = focus instanceof EditText && focus.isShown();
        EditText field = focused ? (EditText) focus : null;
        // Empty fields are included here, and each later EditText overwrites the earlier one, so
        // the last one in tree order is used.
        for (TextView view : textViews(true)) {
            if (!focused && view instanceof EditText) {
                field = (EditText) view;
            }
        }
        if (field == null) {
            return false;
        }
        field.requestFocus();
        field.setText(text);
        // The done action reaches any editor action listener on the field, as the keyboard's done
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0.05);
        return true;
    }

    /** Taps the index-th image, from the left, in the row of the view that shows the text. */
    public boolean tapImageBeside(String text, int index) {
        for (TextView view : textViews()) {
            if (text.equals(view.getText().toString())) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The row is the text's vertical centre line, and an image belongs to it when its
                // vertical span includes that line, bounds included.
                float rowY = at[1] + view.getHeight() / 2f;
                List<float[]> centres = new ArrayList<>();
                collectImages(root(), rowY, centres);
                centres.sort((p, q) -> Float.compare(p[0], q[0]));
                // An index past the number of images in the row gives false with no tap.
                if (index >= centres.size()) {
                    return false;
                }
                tap(centres.get(index)[0], centres.get(index)[1]);
                return true;
            }
        }
        return false;
    }

    private void collectImages(View view, float rowY, List<float[]> centres) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ImageView) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (at[1] <= rowY && rowY <= at[1] + view.getHeight()) {
                centres.add(new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f});
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImages(((ViewGroup) view).getChildAt(i), rowY, centres);
            }
        }
    }

    public void back() {
        // Only the key-down event is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0.05);
    }

    /** Lets the main looper, animations and background tasks run for the given seconds. */
    public void idle(double seconds) {
        // Time is measured on the wall clock and the loop runs at least once, even for zero
        // seconds. Each pass advances the looper by 50 ms but sleeps only 10 ms, so looper time
        // runs ahead of real time. The sleep gives background threads time to run, and an
        // interrupt ends the wait early.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to the given seconds until some shown view has the text. */
    public boolean waitFor(String text, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // The text is checked before the first idle, so an exact match that is already shown
        // returns true at once.
        while (!texts().contains(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(0.1);
        }
        return true;
    }

    public List<String> texts() {
        List<String> result = new ArrayList<>();
        for (TextView view : textViews()) {
            result.add(view.getText().toString());
        }
        return result;
    }

    private List<TextView> textViews() {
        return textViews(false);
    }

    private List<TextView> textViews(boolean empty) {
        List<TextView> result = new ArrayList<>();
        collect(root(), result, empty);
        return result;
    }

    private void collect(View view, List<TextView> result, boolean empty) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are kept only on request; texts and click never see them.
        if (view instanceof TextView && (empty || ((TextView) view).getText().length() > 0)) {
            result.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result, empty);
            }
        }
    }

    public void shot(String file) throws Exception {
        View view = root();
        // The decor view must have been laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
