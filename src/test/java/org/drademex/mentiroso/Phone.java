package org.drademex.mentiroso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's part, under Robolectric: activities come up as on a phone (started, for a result,
 * finished with their result handed back), and a player taps, types, picks, goes back and waits.
 * Used by the start (Start) and by the tests.
 */
public class Phone {

    /**
     * One activity on the stack. requestCode is -1 when it was not started for a result. resumed
     * says whether it must be paused and stopped before it is destroyed.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<Entry>();

    /** The phone of the test before: its screens are closed (and their threads stopped) when a new one starts. */
    private static Phone current;

    /**
     * Only one Phone is live at a time: building a new one destroys every screen of the previous
     * one, so threads started by one test's activities do not run into the next test.
     */
    public Phone() {
        if (current != null) {
            current.closeAll();
        }
        current = this;
    }

    /** Intents that left the app (browser, market, share chooser), in the order they were started. */
    public final List<Intent> outside = new ArrayList<Intent>();

    public Activity start(Class<? extends Activity> launcher) {
        launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), launcher), -1);
        settle();
        return top();
    }

    /** Brings up a screen with the intent (and extras) the app's own callers start it with, over the current one. */
    public Activity start(Intent intent) {
        launch(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // CLEAR_TASK empties the whole stack. CLEAR_TOP also closes the matching activity itself,
        // so a fresh instance is always built, never reused.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.remove(stack.size() - 1));
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i) {
                        close(stack.remove(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        // The covered screen is paused and stopped before the new one is created. Clearing resumed
        // makes settle() restart it when it comes back on top.
        if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
            stack.get(stack.size() - 1).controller.pause().stop();
            stack.get(stack.size() - 1).resumed = false;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Entry e = new Entry(c, requestCode);
        stack.add(e);
        c.create();
        if (!c.get().isFinishing()) { // as on a phone: finished in onCreate, it is never shown
            c.start().postCreate(null).resume().visible();
            // peek does not consume the intent; settle() takes it later and launches it on top.
            if (shadowOf(c.get()).peekNextStartedActivityForResult() == null) { // a screen it opens at once takes the focus
                c.windowFocusChanged(true);
            }
            e.resumed = true;
        }
    }

    /** The last activity taken down: closing as the last one, it may have started the next (a restart). */
    private Activity ultima;

    private void close(Entry e) {
        // Kept before the entry leaves the stack, so settle() can still collect what the last
        // screen started as it closed, even when the stack is now empty.
        ultima = e.controller.get();
        try {
            if (!e.controller.get().isFinishing()) {
                e.controller.get().finish();
            }
            if (e.resumed) {
                e.controller.pause().stop();
            }
            e.controller.destroy();
        } catch (RuntimeException ex) {
            System.out.println("closing " + e.controller.get().getClass().getSimpleName() + ": " + ex);
        }
    }

    /** Takes every screen down, top first, as when the app's task is removed: their threads stop with them. */
    public void closeAll() {
        while (!stack.isEmpty()) {
            close(stack.remove(stack.size() - 1));
        }
    }

    /** Runs what is due on the main looper, brings up started activities and takes finished ones down. */
    public void settle() {
        // At most 50 rounds, so screens that keep starting each other cannot loop forever. It
        // returns as soon as a round changes nothing.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity top = top() != null ? top() : ultima;
            if (top == null) {
                return;
            }
            // Robolectric hands back the last one started first; a phone brings them up in the order they were started.
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            // Each call consumes one intent. Inserting at 0 reverses Robolectric's newest-first
            // order back into start order.
            for (ShadowActivity.IntentForResult n; (n = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
                started.add(0, n);
            }
            for (ShadowActivity.IntentForResult next : started) {
                // Only intents with a component are launched here; implicit ones are recorded in
                // outside.
                if (next.intent.getComponent() != null) {
                    launch(next.intent, next.requestCode);
                } else {
                    System.out.println("intent out of the app: " + next.intent);
                    outside.add(next.intent);
                }
                changed = true;
            }
            // Walks from the top down, so removing index i never shifts an entry still to be
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
                    stack.remove(i);
                    // Computed after the removal: i equals the new size only if the entry was
                    // last.
                    boolean wasTop = i == stack.size();
                    ShadowActivity done = shadowOf(e.controller.get());
                    close(e);
                    if (wasTop && !stack.isEmpty()) {
                        Entry prev = stack.get(stack.size() - 1);
                        // A result goes only to the screen now on top, and only when the finished
                        // one was on top and was started for a result.
                        if (e.requestCode >= 0) {
                            shadowOf(prev.controller.get()).callOnActivityResult(e.requestCode,
                                    done.getResultCode(), done.getResultIntent());
                        }
                        if (!prev.resumed && !prev.controller.get().isFinishing()) { // one finished on the result isn't resumed
                            prev.controller.restart().resume().windowFocusChanged(true);
                            prev.resumed = true;
                        }
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Lets the main looper and the app's own threads run for this many seconds. */
    public void waitSeconds(double seconds) {
        // This is wall-clock time, so background threads really run. Each turn sleeps 50 ms and
        // advances the looper 50 ms. Even 0 seconds runs one turn.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than swallowing it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** The newest dialog shown over the foreground activity (one of an activity behind it is hidden, as on a phone). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            // Unwraps theme and other wrappers to reach the owning activity. A dialog with no
            // activity behind its context counts as shown over any screen.
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) {
                return d;
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        // The order is popup, dialog, then activity, so lookups search the topmost window first.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** A shown view by its id name, or by its text. */
    public View find(String name) {
        Activity a = top();
        // getIdentifier gives 0 for an unknown name, and then only the text match is tried.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            // A view with the id that is not shown falls through to the text search in the same
            // root.
            if (v != null && v.isShown()) {
                return v;
            }
            v = byText(root, name);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown as " + name);
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // The match trims the text and ignores case. The first match in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void tap(String name) {
        View v = find(name);
        // Climbs to a clickable ancestor but stops below an AdapterView, so list rows go through
        // performItemClick and reach the item-click listener.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Pulls a shown view down from its top, as a finger does (pull-to-refresh). */
    public void pull(String name) {
        View v = find(name);
        long t = SystemClock.uptimeMillis();
        // 200 dp in pixels; at density 2 that is 400 px. The finger moves halfway, then the whole
        // way.
        float dy = 200 * v.getResources().getDisplayMetrics().density;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        settle();
    }

    /** Slides a finger across the named view (a pager) to its next page, or to its previous one. */
    public void swipe(String name, boolean next) {
        View v = find(name);
        // For the next page the finger goes from 90% to 10% of the width. There are 8 moves 10 ms
        // apart, and the finger lifts at 90 ms.
        float y = v.getHeight() / 2f;
        float from = v.getWidth() * (next ? 0.9f : 0.1f);
        float to = v.getWidth() * (next ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to, y, 0));
        // The page slides on with the frames the phone draws (a second of them).
        View decor = top().getWindow().getDecorView();
        // Bitmaps must be at least 1×1, so a view not yet laid out still gets a canvas.
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms make about a second. Drawing each frame is what advances the page's
        // scroll.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(frame);
        }
        settle();
    }

    /** Touches the screen at (x, y), in the pixels of the screen's PNG (a board drawn on its canvas). */
    public void touch(float x, float y) {
        drag(x, y, x, y);
    }

    /** Drags a finger from (x1, y1) to (x2, y2) in the screen's pixels: down, moves along, up where it ends. */
    public void drag(float x1, float y1, float x2, float y2) {
        View root = top().getWindow().getDecorView();
        float dx = 0, dy = 0;
        // The dialog's touches are shifted by the same centring offset png() draws it with. For
        // example, a 400 px dialog on a 1080 px screen gives dx = 340.
        if (dialog() != null) { // drawn centred over the screen, as png() does
            root = dialog().getWindow().getDecorView();
            dx = (top().getWindow().getDecorView().getWidth() - root.getWidth()) / 2f;
            dy = (top().getWindow().getDecorView().getHeight() - root.getHeight()) / 2f;
        }
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 - dx, y1 - dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A tap sends no moves, so it cannot read as a drag.
        int moves = x1 == x2 && y1 == y2 ? 0 : 8;
        for (int i = 1; i <= moves; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / moves - dx, y1 + (y2 - y1) * i / moves - dy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Event times: down at t, moves at t+70 up to t+210, up at t+230. A tap lifts at t+70.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 70 + moves * 20, MotionEvent.ACTION_UP, x2 - dx, y2 - dy, 0));
        settle();
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
        settle();
    }

    /** Picks item n of the named list or spinner (or the first list inside the named view), or of the first shown one (a dialog's list first). */
    public void pick(String name, int n) {
        View named = name == null ? null : find(name);
        // With no name, the first shown list is used, searched in roots() order, so a dialog's
        // list comes before the screen's.
        AdapterView<?> list = named == null ? firstList() : named instanceof AdapterView ? (AdapterView<?>) named : firstList(named);
        if (list instanceof Spinner) {
            // Spinners are picked by selection; they do not take item clicks.
            list.setSelection(n);
        } else {
            if (list instanceof ListView) {
                // An unmeasured ListView has no row children. Laying it out 480×4000 creates them,
                // so getChildAt(n - first) finds the row.
                list.measure(0, 0);
                list.layout(0, 0, 480, 4000);
            }
            int first = list.getFirstVisiblePosition();
            View row = list.getChildAt(n - first);
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        }
        settle();
    }

    private AdapterView<?> firstList() {
        for (View root : roots()) {
            AdapterView<?> l = firstList(root);
            if (l != null) {
                return l;
            }
        }
        throw new IllegalArgumentException("no list shown");
    }

    private static AdapterView<?> firstList(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> l = firstList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    public void back() {
        // Back goes to a shown dialog first, as on a phone.
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The foreground activity and the texts it shows, an open dialog's first. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append("]");
        for (View root : roots()) {
            texts(root, sb);
            // When a dialog is shown, a marker follows the texts of the first root.
            sb.append(root == roots().get(0) && dialog() != null ? "\n  --- under the dialog:" : "");
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // The id name prefix is added only for positive ids. idName() gives "" when the name
            // cannot be looked up.
            String id = v.getId() > 0 && v.getResources() != null ? idName(v) : "";
            sb.append("\n  ").append(id).append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /**
     * Index of the next toast not yet reported by news().
     */
    private int toasts;
    /**
     * Keyed by identity, so each Notification object is reported once. A repost with a new object
     * is reported again.
     */
    private final java.util.Set<android.app.Notification> notifications =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<android.app.Notification, Boolean>());

    /** The toasts shown and the notifications posted (title and text) since the last call, a marked line each. */
    public String news() {
        StringBuilder sb = new StringBuilder();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            android.widget.Toast t = shown.get(toasts);
            // The shadow's text is null for a toast with a custom view. Then all of its TextViews
            // are gathered, shown or not.
            String text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text");
            StringBuilder custom = new StringBuilder();
            if (text == null && t.getView() != null) {
                allTexts(t.getView(), custom);
            }
            sb.append("\n  >> toast: ").append(text != null ? text : custom.toString().trim());
        }
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            if (notifications.add(n)) {
                sb.append("\n  >> notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                        .append(" - ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
        return sb.toString();
    }

    private static void allTexts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(' ').append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                allTexts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId()) + ": ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Writes a PNG of the screen (with NATIVE graphics). */
    public void png(String path) throws java.io.IOException {
        View decor = top().getWindow().getDecorView();
        // At least 1×1 for the same reason as in swipe(). A dialog is drawn centred over the
        // screen; drag() relies on the same offset.
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        decor.draw(c);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            c.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(c);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
