/*
 * Robolectric tests that drive the security-check side of the app through its real activities:
 * login, the home screen's cycle list and modules, data sync, export, password change, switching
 * user, clearing the cache and the update check. scLogin builds and submits a LoginActivity,
 * scCentre follows its result into IndexActivity and on to ScCenterActivity, and synced runs a
 * full sync from there, so most tests start from one of these steps. Outcomes are checked on
 * screens, dialogs and toasts and, through column, directly in the app's database. The names, ids
 * and counts asserted are the data the app receives during these runs.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.repair.activity.IndexActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.activity.sc.ScCenterActivity;
import com.pelsara.repair.activity.sc.ScDataExportActivity;
import com.pelsara.repair.activity.sc.ScDataSynchronousActivity;
import com.pelsara.repair.activity.sc.ScEditPasswordActivity;
import com.pelsara.repair.activity.sc.ScMainActivity;
import com.pelsara.repair.activity.sc.cycle.ScCycleActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckActivity;
import com.pelsara.repair.activity.sc.temp.ScTempActivity;
import com.pelsara.repair.core.util.SystemConst;
import com.pelsara.repair.db.DbHelper;
import com.pelsara.repair.db.dao.ScCycleDao;
import com.pelsara.repair.db.dao.ScUserDao;
import com.pelsara.repair.db.entiey.ScUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Security check (安检): login, home, settings centre, sync, export, password, switch user, cache and update. */
public class SecurityCheckJobsTest extends AppTest {

    /** the security-check login (安检登录) with the typed account */
    private LoginActivity scLogin(String name, String password) {
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, name);
        type(login, R.id.password, password);
        // R.id.scLogin is the security-check login button, distinct from R.id.sub, which
        // switchUserClearsTheUsersAndReturnsToLogin uses for the repair login.
        click(login, R.id.scLogin);
        return login;
    }

    /** logged in at the security-check server, the settings centre opened from IndexActivity's "more" */
    private ScCenterActivity scCentre() {
        // With the right account the login leads to an IndexActivity, as
        // scLoginRefusesAWrongPasswordAndStoresTheUser asserts, and its "more" entry opens the
        // settings centre.
        Activity index = waitForNext(scLogin("aj01", "123456"));
        click(index, R.id.indexmore);
        return next(index, ScCenterActivity.class);
    }

    /** the data sync screen with every download ticked, run to its end */
    private ScDataSynchronousActivity synced() {
        ScCenterActivity centre = scCentre();
        click(centre, R.id.data_synchronize);
        ScDataSynchronousActivity sync = next(centre, ScDataSynchronousActivity.class);
        // The boxes are ticked only once both cycles are stored, so the sync starts after the
        // screen's cycle list has been filled.
        waitFor(() -> ScCycleDao.Companion.getInsterce(sync).getAll().size() == 2);
        // Ticking all five boxes selects every download, matching the five success icons checked
        // in syncDownloadsStatesPlansAndMembers.
        for (int id : new int[]{R.id.cb_state, R.id.cb_sc, R.id.cb_temp, R.id.cb_recheck, R.id.cb_focus}) click(sync, id);
        click(sync, R.id.tv_synchronous);
        // synced returns only after the end toast, so callers read a database the sync has
        // finished writing.
        waitFor(() -> "同步结束".equals(latestToast()));
        return sync;
    }

    /**
     * Runs a query and joins the first column of every row with commas in cursor order, for
     * example rows "a" and "b" give "a,b"; no rows give "", which the switch-user test relies on.
     * The cursor is closed by try-with-resources.
     */
    private static String column(String sql) {
        try (Cursor c = DbHelper.Companion.getInsterce(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
            return sb.toString();
        }
    }

    /** a spinner choice as the framework makes it: laid out, then the listener called with the chosen row */
    private static void select(Spinner spinner, int position) {
        // The property is set only around this one selection and cleared in finally, even if
        // setSelection throws, so later tests see it unset.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            // Five 50 ms steps of the main looper, 250 ms in all, give the layout pass and the
            // posted selection callback time to run before the caller reads the list.
            for (int i = 0; i < 5; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Measures at exactly 1080 px wide and at most 1920 px high, then lays out at the measured
     * height, so the RecyclerView creates the row views that getChildCount and getChildAt see;
     * rows below 1920 px would not be created.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    @Test
    public void scLoginRefusesAWrongPasswordAndStoresTheUser() {
        // A wrong password shows the error and leaves no security-check user stored.
        LoginActivity login = scLogin("aj01", "bad");
        waitFor(() -> shows(login, "账号或密码错误"));
        assertNull(ScUserDao.Companion.getInsterce(login).queryLoginOne());

        type(login, R.id.password, "123456");
        click(login, R.id.scLogin);
        Activity index = waitForNext(login);
        assertTrue(index instanceof IndexActivity);
        waitFor(index::isFinishing); // the meter reader stored, one home screen takes its place
        assertTrue(waitForNext(index) instanceof IndexActivity);
        ScUser user = ScUserDao.Companion.getInsterce(login).queryLoginOne();
        assertEquals("王安检", user.getRealname());
        assertEquals("示例燃气公司", user.getCorpName());
        assertEquals(1, (int) user.getCorpId());
        // A fresh login screen shows the remembered account name but not the password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("aj01", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.password)).getText().toString()); // 记住密码 left unticked
    }

    @Test
    public void scHomeListsTheCyclesAndOpensTheModules() {
        Activity index = waitForNext(scLogin("aj01", "123456"));
        click(index, R.id.anjian);
        ScMainActivity home = next(index, ScMainActivity.class);
        waitFor(() -> column("select cycleName from scCycle").equals("2026年第二季度周期安检,2026年第四季度周期安检"));

        click(home, R.id.cycle);
        // The cycle picker is a dialog; its list is laid out by hand so its two rows exist as
        // child views.
        RecyclerView cycles = laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        assertEquals(2, cycles.getChildCount());
        assertEquals("2026-10-01", ((TextView) cycles.getChildAt(1).findViewById(R.id.startTime)).getText().toString());
        // The second row, the cycle starting 2026-10-01, opens ScCycleActivity with cycleId 12.
        cycles.getChildAt(1).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later calls for
        // temp and recheck each see their own start.
        Intent cycle = shadowOf(home).getNextStartedActivity();
        assertEquals(ScCycleActivity.class.getName(), cycle.getComponent().getClassName());
        assertEquals(12, cycle.getIntExtra("cycleId", -1));

        click(home, R.id.temp);
        assertEquals(ScTempActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.recheck);
        assertEquals(ScRecheckActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncDownloadsStatesPlansAndMembers() {
        ScDataSynchronousActivity sync = synced();
        // State names are read in id order.
        assertEquals("正常,隐患,到访不遇,拒绝安检入户", column("select stateName from scPlanState order by id"));
        // only the plans marked downloaded at the server, once each, per check type
        assertEquals("401,201,101,301", column("select planId from scPlan order by checkType"));
        // Each member of plan 101 as userId:status:dataUpdate in rownumber order; only U1003 has
        // status 1 and dataUpdate 1.
        assertEquals("U1001:0:0,U1002:0:0,U1003:1:1", column("select userId||':'||status||':'||dataUpdate from scPlanUserInfo where planId=101 order by rownumber"));
        // Check type 1 has a single member, U1004.
        assertEquals("U1004", column("select userId from scPlanUserInfo where checkType=1"));
        for (int id : new int[]{R.id.img_result, R.id.img_sc, R.id.img_temp, R.id.img_recheck, R.id.img_focus}) {
            ImageView img = sync.findViewById(id);
            // Each of the five status icons must have been created from icon_success.
            assertEquals(R.mipmap.icon_success, shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        // a second sync replaces the downloaded plans instead of adding them again
        ShadowToast.reset();
        click(sync, R.id.tv_synchronous);
        waitFor(() -> "同步结束".equals(latestToast()));
        assertEquals("401,201,101,301", column("select planId from scPlan order by checkType"));
        // Plan 101 still has its three members, not six.
        assertEquals("3", column("select count(*) from scPlanUserInfo where planId=101"));
    }

    @Test
    public void exportShowsTheVillageProgressAndWritesTheSummary() throws Exception {
        synced();
        ScDataExportActivity export = Robolectric.buildActivity(ScDataExportActivity.class).setup().get();
        select(export.findViewById(R.id.spinner_type), 2); // 周期计划
        RecyclerView rows = laidOut(export.findViewById(R.id.rv_data));
        // The three rows are plan 101's members: U1001 and U1002 show 未安检 and U1003 shows 已上传,
        // matching the summary checked below of two unchecked and one uploaded.
        assertEquals(3, rows.getChildCount());
        assertEquals("未安检", ((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals("已上传", ((TextView) rows.getChildAt(2).findViewById(R.id.status)).getText().toString());

        // The export runs with external storage mounted and both storage permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(export.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(export, R.id.tv_export);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "数据导出成功".equals(latestToast()));
        // Exactly one file must exist under the external storage's com.pelsara.repair/data folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.pelsara.repair/data").listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The file text is passed as the assertion message, so a failure prints it.
        assertTrue(text, text.startsWith("幸福小区   未安检2条  已安检未上传0条  已安检且上传1条\n未安检2条 人员编号如下\nU1001,U1002"));
    }

    @Test
    public void changedPasswordLogsInAfterwards() {
        // Here the centre is reached from the repair home screen, logged in as wx01, rather than
        // from IndexActivity.
        Activity home = loginRepair("wx01", "123456");
        click(home, R.id.tv_centent);
        ScCenterActivity centre = next(home, ScCenterActivity.class);
        click(centre, R.id.editPassword);
        ScEditPasswordActivity edit = next(centre, ScEditPasswordActivity.class);
        // An empty submit is tried first, then a mismatched confirmation, before the matching
        // pair.
        click(edit, R.id.sub);
        assertTrue(shows(edit, "新密码不允许为空"));
        type(edit, R.id.password, "654321");
        type(edit, R.id.confirmPassword, "654320");
        click(edit, R.id.sub);
        assertTrue(shows(edit, "密码不一致"));
        type(edit, R.id.confirmPassword, "654321");
        click(edit, R.id.sub);
        waitFor(() -> "修改成功".equals(latestToast()));

        // Drops the repair user held by SystemConst before logging in again with the new password.
        SystemConst.getInstance().delRepairUser();
        while (shadowOf(edit).getNextStartedActivity() != null) ; // HomeActivity's location permission request
        // The new password is accepted and leads to HomeActivity.
        assertTrue(loginRepair("wx01", "654321") instanceof com.pelsara.repair.activity.HomeActivity);
    }

    @Test
    public void securityCheckUserChangesPasswordAtTheServer() {
        ScCenterActivity centre = scCentre();
        click(centre, R.id.editPassword);
        ScEditPasswordActivity edit = next(centre, ScEditPasswordActivity.class);
        type(edit, R.id.password, "654321");
        click(edit, R.id.sub);
        assertTrue(shows(edit, "确认新密码不允许为空"));
        type(edit, R.id.confirmPassword, "654321");
        click(edit, R.id.sub);
        waitFor(() -> "修改成功".equals(latestToast()));
        // A successful change finishes the edit screen.
        assertTrue(edit.isFinishing());

        // After the change the old password is refused and the new one reaches IndexActivity.
        LoginActivity old = scLogin("aj01", "123456");
        waitFor(() -> shows(old, "账号或密码错误"));
        assertTrue(waitForNext(scLogin("aj01", "654321")) instanceof IndexActivity);
    }

    @Test
    public void switchUserClearsTheUsersAndReturnsToLogin() {
        Activity index = waitForNext(scLogin("aj01", "123456"));
        while (shadowOf(index).getNextStartedActivity() != null) ; // IndexActivity's location permission request
        // A repair user is logged in as well, so both a security-check user and a repair user are
        // stored before switching.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "wx01");
        type(login, R.id.password, "123456");
        click(login, R.id.sub);
        Activity home = waitForNext(login);
        click(home, R.id.tv_centent);
        ScCenterActivity centre = next(home, ScCenterActivity.class);

        click(centre, R.id.quit);
        // Confirming the quit dialog triggers the switch; idle() follows before any checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both users are gone: no stored security-check user, none held by SystemConst, and an
        // empty user table ("" from column).
        assertNull(ScUserDao.Companion.getInsterce(centre).queryLoginOne());
        assertNull(SystemConst.getInstance().getRepairUser());
        assertEquals("", column("select username from user"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void clearCacheAndUpdateCheck() throws Exception {
        // Writes 2 * 1024 * 1024 = 2,097,152 zero bytes to the cache folder before the centre
        // opens, so diskSize reads 2,097,152 / 1,048,576 = 2.00MB.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.tmp"))) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        ScCenterActivity centre = scCentre();
        TextView diskSize = centre.findViewById(R.id.diskSize);
        assertEquals("2.00MB", diskSize.getText().toString());
        click(centre, R.id.clearCache);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the size reads 0.00MB and the file is deleted.
        assertEquals("0.00MB", diskSize.getText().toString());
        assertFalse(new File(centre.getCacheDir(), "big.tmp").exists());

        // the server offers 1.0.8, the app is 1.0.7
        assertEquals("v1.0.7", ((TextView) centre.findViewById(R.id.tv_version1)).getText().toString());
        click(centre, R.id.version);
        // The wait is for a dialog that contains txt_title, since before the version answer
        // arrives the latest dialog may be null or a different dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.0.8", ((TextView) update.findViewById(R.id.txt_title)).getText().toString());
    }
}
