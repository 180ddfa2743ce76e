package com.pelsara.repair;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsara.repair.activity.ConfigActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.db.dao.ScPlanStateDao;
import com.pelsara.repair.db.dao.ScUserDao;
import com.pelsara.repair.db.entiey.ScPlanState;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the job tests: the stub server runs in-process with fresh state, the app is pointed at it through its own
 * settings screen, and the screens are driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetSingletons();
    }

    /** the settings screen (服务器设置): the three addresses typed and saved */
    protected void configure() {
        configure(Robolectric.buildActivity(ConfigActivity.class).setup().get());
    }

    protected void configure(ConfigActivity config) {
        String port = String.valueOf(server.port());
        for (int[] f : new int[][]{{R.id.ip, R.id.port}, {R.id.scIp, R.id.scPort}, {R.id.bxIp, R.id.bxPort}}) {
            type(config, f[0], "127.0.0.1");
            type(config, f[1], port);
        }
        click(config, R.id.submit);
    }

    /** configure, then the repair login with the seed user; returns the screen it opened (HomeActivity) */
    protected Activity loginRepair(String name, String password) {
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, name);
        type(login, R.id.password, password);
        click(login, R.id.sub);
        return waitForNext(login);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper while background threads (Rx io, HTTP) work, until the condition holds (10 s at most) */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s; latest toast: " + latestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** the activity that `from` started next, created and shown as the system would */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity(); // permission requests
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** `a` made anew from the state it saved, as the system does after a rotation or when it ended the process */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreated(T a) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        return Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state).get();
    }

    /** waits until `from` starts an activity, then creates it */
    protected static Activity waitForNext(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        try {
            Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** the text of the latest toast (ToastUtils shows its text in a custom view) */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.tv_message);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** the checker aj01 (王安检, company 1) logged in on this device, the company's check results synchronised */
    protected static void checker(Context app) {
        ScUserDao.Companion.getInsterce(app).add("aj01", "123456", 2001, "王安检", "安检员", 1, "示例燃气公司", 1);
        String[] states = {"正常", "隐患", "到访不遇", "拒绝安检入户"};
        for (int i = 0; i < states.length; i++) {
            ScPlanState s = new ScPlanState();
            s.setId(i + 1);
            s.setStateName(states[i]);
            ScPlanStateDao.Companion.getInsterce(app).add(s);
        }
    }

    /** whether some view of the activity's window (a Snackbar too) shows the text */
    protected static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** the app keeps singletons (DAOs, the db helper, cached prefs, Retrofit services, the event bus of screens left open);
     * each test starts without them */
    private static void resetSingletons() throws Exception {
        for (String name : new String[]{"db.DbHelper", "db.dao.UserDao", "db.dao.PlanDao", "db.dao.PlanUserInfoDao",
                "db.dao.ScUserDao", "db.dao.ScCycleDao", "db.dao.ScPlanDao", "db.dao.ScPlanStateDao",
                "db.dao.ScPlanUserInfoDao", "core.util.ShareUtil", "activity.network.bean.ToastUtils",
                "activity.network.api.RepairApi", "activity.network.api.CbApi", "activity.network.api.ScApi",
                "org.greenrobot.eventbus.EventBus"}) {
            Class<?> c;
            try {
                c = Class.forName(name.startsWith("org.") ? name : "com.pelsara.repair." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) v).close();
                f.set(null, null);
            }
        }
    }
}
