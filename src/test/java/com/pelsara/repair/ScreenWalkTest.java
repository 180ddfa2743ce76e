/*
 * A Robolectric test that drives the app with simulated touches, from the login screen through the
 * config, repair, management, inspection and meter-reading screens, and checks every screen it
 * opens. `open` and `opened` wait for the next activity and let it settle before walking its
 * window. `touch` scrolls a control into view, checks it, then sends a down and up to the window's
 * root at the control's centre. `walk` prunes the view tree, and `check(root, v, scrolls)` tests
 * each control's size, bounds and whether a touch reaches it, using `top` for hit-testing.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.db.dao.ScCycleDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app on a phone of 360 by 740 dp, drawn natively, followed by touch from the first screen: on every screen that
 * opens, each control has a size, lies inside the screen's width (and height, where nothing scrolls) and is the view
 * that a touch on its middle reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends AppTest {

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartIsUsableOnAPhone() {
        // `setup()` carries the activity through resume, so its window is laid out before it is
        // checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        check(login.getWindow().getDecorView());
        Activity config = open(login, R.id.config);
        for (int id : new int[]{R.id.ip, R.id.scIp, R.id.bxIp}) type(config, id, "127.0.0.1");
        // All three address and port pairs point at the local `server`, so the requests of later
        // screens reach it.
        for (int id : new int[]{R.id.port, R.id.scPort, R.id.bxPort}) type(config, id, String.valueOf(server.port()));
        touch(config, R.id.submit);
        assertTrue(config.isFinishing());

        type(login, R.id.name, "wx01");
        type(login, R.id.password, "123456");
        Activity home = open(login, R.id.sub);
        Activity repair = open(home, R.id.baoxiu);
        // Each touch is made on `repair` again; the screens these open are only checked and not
        // kept.
        for (int id : new int[]{R.id.ll_orders, R.id.tv_history, R.id.tv_contact}) open(repair, id);
        for (int id : new int[]{R.id.tv_luru, R.id.ll_sm, R.id.ll_zlkz, R.id.ll_blackList, R.id.ll_yhcx}) open(home, id);
        Activity repairCentre = open(home, R.id.tv_centent);
        touch(repairCentre, R.id.quit); // 切换用户
        // `quit` asks for confirmation in a dialog, and its positive button leads on to the next
        // login screen.
        touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Activity scLogin = waitForNext(repairCentre);
        type(scLogin, R.id.name, "aj01");
        type(scLogin, R.id.password, "123456");
        Activity first = open(scLogin, R.id.scLogin);
        waitFor(first::isFinishing); // the meter reader stored, the home screen opens again
        Activity index = waitForNext(first);
        check(index.getWindow().getDecorView());
        Activity centre = open(index, R.id.indexmore);
        for (int id : new int[]{R.id.data_synchronize, R.id.editPassword, R.id.data_export}) open(centre, id);
        Activity sc = open(index, R.id.anjian);
        Activity temp = open(sc, R.id.temp);
        waitFor(() -> temp.findViewById(R.id.downloading) != null); // the plans listed, each with its download button
        check(temp.getWindow().getDecorView());
        open(sc, R.id.recheck);
        // Waits until cycles are stored, so the cycle and focus pickers below have rows to choose.
        waitFor(() -> !ScCycleDao.Companion.getInsterce(sc).getAll().isEmpty());
        for (int id : new int[]{R.id.cycle, R.id.focus}) {
            touch(sc, id);
            View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            check(list);
            // Selecting the first row of the dialog's list opens a screen from `sc`, and `opened`
            // checks that screen.
            touch(((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0));
            opened(sc);
        }
        Activity reading = open(index, R.id.chaobiao);
        for (int id : new int[]{R.id.tab_khxx, R.id.tab_sjcl}) {
            // The tabs switch content inside the same activity, so the same window is checked
            // again instead of waiting for a new one.
            touch(reading, id);
            check(reading.getWindow().getDecorView());
        }
    }

    /** touches the control, then checks the screen that it opened once the screen's data has come */
    private Activity open(Activity from, int id) {
        touch(from, id);
        return opened(from);
    }

    private Activity opened(Activity from) {
        Activity next = waitForNext(from);
        // After the next screen arrives, the main looper is idled for 300 ms of wall time, so
        // posted work and data loads land before the check.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) idle();
        check(next.getWindow().getDecorView());
        return next;
    }

    /** a touch (down, up) on the middle of the control, as the screen gets it */
    private static void touch(Activity a, int id) {
        touch(a.findViewById(id));
    }

    private static void touch(View v) {
        // With immediate set to true, scrolling parents bring the whole control into view, so the
        // centre touch falls inside the visible area.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        View root = v.getRootView();
        // `scrolls` is false here: once scrolled into view, the control must also fit the window's
        // height.
        check(root, v, false);
        int[] p = new int[2];
        v.getLocationInWindow(p);
        long t = SystemClock.uptimeMillis();
        // The location is in window coordinates, which are the root's own coordinates. For
        // example, a 280 by 48 control at 40,600 is touched at 180,624.
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event at the same point, 50 ms after the down, makes a tap rather than a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void check(View root) {
        idle();
        walk(root, root, false);
    }

    private static void walk(View root, View v, boolean scrolls) {
        // A view that is not visible hides its whole subtree, so the walk does not descend into
        // it.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only controls that react to touch or input are checked: views with click listeners, text
        // fields, checkable buttons and spinners.
        if (v.hasOnClickListeners() || v instanceof EditText || v instanceof CompoundButton || v instanceof Spinner) check(root, v, scrolls);
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // rows and pages beyond a list's edge are reached by scrolling
            if (g instanceof RecyclerView && !Rect.intersects(new Rect(0, 0, g.getWidth(), g.getHeight()), new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()))) continue;
            // Once an ancestor is a list or can scroll vertically, all views below it are exempt
            // from the height bound.
            walk(root, c, scrolls || g instanceof RecyclerView || g.canScrollVertically(1) || g.canScrollVertically(-1));
        }
    }

    /** the control has a size, lies inside the window, and a touch on its middle lands on it */
    private static void check(View root, View v, boolean scrolls) {
        // Builds a label such as "Button submit on LoginActivity" for the failure messages.
        String name = v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "")
                + " on " + screen(root);
        if (!v.isShown()) fail(name + " is hidden");
        if (v.getWidth() == 0 || v.getHeight() == 0) fail(name + " is 0 px");
        int[] p = new int[2];
        v.getLocationInWindow(p);
        // The width bound always applies. For example, in a root 720 px wide, a 40 px control at x
        // 700 ends at 740 and fails.
        if (p[0] < 0 || p[0] + v.getWidth() > root.getWidth() || !scrolls && p[1] + v.getHeight() > root.getHeight()) {
            fail(name + " is off the screen at " + p[0] + "," + p[1]);
        }
        int x = p[0] + v.getWidth() / 2, y = p[1] + v.getHeight() / 2;
        Rect seen = new Rect();
        // When the centre is not inside the visible rectangle, the hit test is skipped.
        if (!v.getGlobalVisibleRect(seen) || !seen.contains(x, y)) return; // scrolled out of sight
        View hit = top(root, x, y);
        // The check passes when the hit view is `v` or lies inside it, such as a text inside a
        // clickable row.
        for (View h = hit; h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null) if (h == v) return;
        fail(name + " is covered by " + hit.getClass().getSimpleName() + (hit.getId() > 0 ? " " + hit.getResources().getResourceEntryName(hit.getId()) : ""));
    }

    private static String screen(View root) {
        Context c = root.findViewById(android.R.id.content).getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c.getClass().getSimpleName();
    }

    /** the view drawn on top at the point */
    private static View top(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried from last to first, because in the default order later children
            // draw over earlier ones.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                Rect r = new Rect();
                // Descends into the first visible child that contains the point, so the result is
                // the deepest such view.
                if (c.getVisibility() == View.VISIBLE && c.getGlobalVisibleRect(r) && r.contains(x, y)) return top(c, x, y);
            }
        }
        return v;
    }
}
