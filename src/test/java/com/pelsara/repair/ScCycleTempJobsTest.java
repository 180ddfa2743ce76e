/*
 * Drives the cycle and temporary security-check screens under Robolectric against the local
 * server. It lists and downloads plans, opens tasks and statistics, queries members, and saves and
 * uploads their checks. After each step it reads the stored members through the ScPlanUserInfoDao
 * and the server's answers through post. Every test starts from checker(), which grants
 * permissions and logs the checker in. Activities are then built with Intents carrying the plan,
 * cycle or member ids. The private helpers find list rows by their visible text, answer the
 * download and save dialogs and read view text, so the tests rely on the Chinese labels the
 * screens show.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelsara.repair.activity.sc.cycle.ScCycleActivity;
import com.pelsara.repair.activity.sc.cycle.ScCycleDataHandleQueryActivity;
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailActivity;
import com.pelsara.repair.activity.sc.cycle.ScCycleTaskActivity;
import com.pelsara.repair.activity.sc.temp.ScTempActivity;
import com.pelsara.repair.activity.sc.temp.ScTempMemberDetailActivity;
import com.pelsara.repair.activity.sc.temp.ScTempMemberDetailDangerActivity;
import com.pelsara.repair.activity.sc.temp.ScTempMemberDetailDangerRepairActivity;
import com.pelsara.repair.activity.sc.temp.ScTempMemberQueryActivity;
import com.pelsara.repair.activity.sc.temp.ScTempTaskActivity;
import com.pelsara.repair.bus.MemberQueryBus;
import com.pelsara.repair.db.dao.ScPlanUserInfoDao;
import com.pelsara.repair.db.entiey.ScPlanUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The cycle (check type 2) and temporary (check type 1) modules, from the plan lists to the upload. */
public class ScCycleTempJobsTest extends AppTest {
    /** the application binds the Gprinter stand-in service the manifest declares (before the first test's app starts) */
    @BeforeClass
    public static void bindRealServices() {
        // A JVM-wide system property, so it stays set for the rest of the run in this JVM, later
        // test classes included.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * The application of the current test, refreshed in checker() before each test and used as the
     * context for every Intent and for the DAO.
     */
    private Application app;

    /** the checker logged in on this device with the camera, location and storage permissions granted */
    @Before
    public void checker() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before configure() and checker(app), so every screen built later
        // in the test finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        configure();
        checker(app);
    }

    /** The downloaded / not downloaded tabs of cycle 12; 下载 on each fetches the plan's members; made anew (as on a
     *  rotation) the tabs keep the cycle */
    @Test
    public void cyclePlansListedByTabAndDownloaded() throws Exception {
        ScCycleActivity a = cycle12();
        waitFor(() -> shows(a, "幸福小区周期安检"));
        download(a, "幸福小区周期安检");
        // Plan 101 under check type 2 must end with three stored members; the assertions below
        // read their statuses as the server sent them.
        waitFor(() -> dao().queryDownload(101, 2) == 3);
        assertEquals("U1003 was checked on the server", 1, (int) dao().queryScUser("U1003", 101, 2).getStatus());
        assertEquals(0, (int) dao().queryScUser("U1001", 101, 2).getStatus());
        // The header counts follow the stored statuses: U1003 with status 1 and two members with 0
        // give checked 1, not checked 2, total 3.
        waitFor(() -> "1".equals(text(a, R.id.checkedNum)) && "2".equals(text(a, R.id.noCheckedNum)));
        assertEquals("3", text(a, R.id.count));

        // The not-downloaded tab lists only plans of cycle 12.
        click(a, R.id.notDownloaded);
        waitFor(() -> shows(a, "阳光花园周期安检"));
        assertFalse("plans of other cycles are not listed", shows(a, "幸福小区上期周期安检"));
        download(a, "阳光花园周期安检");
        waitFor(() -> dao().queryDownload(102, 2) == 1);
        // GetPlan with planStatus 2 returns the cycle's plans as a JSON array; after both
        // downloads each one must report IsDownload 1.
        for (JsonElement p : JsonParser.parseString(post("/ServiceBusiness.asmx/GetPlan", "checkerName=王安检&cycleID=12&planStatus=2")).getAsJsonArray()) {
            assertEquals("plan " + p.getAsJsonObject().get("PlanID") + " downloaded", 1, p.getAsJsonObject().get("IsDownload").getAsInt());
        }
        // The recreated screen must still be tied to cycle 12, so its downloaded tab now lists the
        // plan just downloaded.
        ScCycleActivity again = recreated(a);
        click(again, R.id.downloaded);
        waitFor(() -> shows(again, "阳光花园周期安检"));
    }

    /** The plan's task by village and its statistics, counted once however often the list refreshes */
    @Test
    public void cycleTaskByVillageAndStatistics() {
        ScCycleActivity a = cycle12();
        waitFor(() -> shows(a, "幸福小区周期安检"));
        download(a, "幸福小区周期安检");
        waitFor(() -> dao().queryDownload(101, 2) == 3);
        row(a, "幸福小区周期安检").performClick();
        ScCycleTaskActivity task = next(a, ScCycleTaskActivity.class);
        // The village row sums plan 101's members: 3 in all, 1 completed (U1003) and 2 not
        // completed.
        View village = row(task, "幸福小区");
        assertEquals("3", text(village, R.id.total));
        assertEquals("1", text(village, R.id.completed));
        assertEquals("2", text(village, R.id.notCompleted));
        click(task, R.id.data);
        // Posting the refresh event reruns the statistics. The counts below must stay as they were
        // rather than being added again.
        EventBus.getDefault().post(new MemberQueryBus());
        idle();
        assertEquals("1", text(task, R.id.yajhs));
        assertEquals("0", text(task, R.id.yhhs));
        assertEquals("the plan is kept when the screen is made anew", "1", text(recreated(task), R.id.yajhs));
    }

    /** Members of a village queried by name and phone; one open is checked with the server first */
    @Test
    public void tempMemberQueryOpensTheFormUnlessCheckedElsewhere() throws Exception {
        ScTempMemberQueryActivity query = tempVillageQuery();
        // Before any search, the village list shows 孙七 as not yet checked.
        assertTrue(shows(query, "孙七") && shows(query, "未安检"));
        // A phone number matching nobody empties the list; the member's own number below brings 孙七
        // back.
        type(query, R.id.phone, "13900000099");
        click(query, R.id.search);
        assertFalse(shows(query, "孙七"));
        type(query, R.id.phone, "13900000005");
        click(query, R.id.search);
        row(query, "孙七").performClick();
        ScTempMemberDetailActivity form = (ScTempMemberDetailActivity) waitForNext(query);
        // The opened form belongs to U1004, the member stored for plan 201 under check type 1.
        assertEquals("U1004", text(form, R.id.userId));

        // meanwhile the member's check reaches the server from another device
        assertEquals("成功", post("/ServiceBusiness.asmx/AddCheckDetailInfo", "info=" + URLEncoder.encode(
                "[{\"checkType\":1,\"userid\":\"U1004\",\"PlanDetialID\":201,\"safeCheckDate\":\"2026-11-06\",\"SafeStateName\":\"正常\"}]", "UTF-8")));
        // Because of the check posted above, the second open asks whether to check again, and the
        // stored status of U1004 becomes 1.
        row(query, "孙七").performClick();
        waitFor(() -> "该户已安检，是否重复安检?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, (int) dao().queryScUser("U1004", 201, 1).getStatus());
        // Confirming still opens the form despite the check already on the server.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(query).getNextStartedActivity());
    }

    /** A hazard is picked from the company's list and returned to the form; the repair record is not built yet */
    @Test
    public void tempDangerRecordAndRepairRecord() {
        tempVillageQuery();
        String id = dao().queryScUser("U1004", 201, 1).getId();
        // The hazard screen is built straight from the member's stored id instead of through the
        // check form.
        Intent i = new Intent(app, ScTempMemberDetailDangerActivity.class).putExtra("id", id);
        ScTempMemberDetailDangerActivity danger = Robolectric.buildActivity(ScTempMemberDetailDangerActivity.class, i).setup().get();
        // The hazard list has to load before anything can be ticked, so the test waits until a
        // CheckBox is present and then ticks the first one.
        waitFor(() -> find(danger.getWindow().getDecorView(), CheckBox.class) != null);
        find(danger.getWindow().getDecorView(), CheckBox.class).performClick();
        type(danger, R.id.other, "灶具老化");
        click(danger, R.id.submit);
        // Submitting finishes the screen with a result that carries the ticked hazards as
        // danger_content and the typed text unchanged as danger_other.
        assertTrue(danger.isFinishing());
        Intent result = shadowOf(danger).getResultIntent();
        assertFalse(result.getStringExtra("danger_content").isEmpty());
        assertEquals("灶具老化", result.getStringExtra("danger_other"));

        // A fresh instance built from the same Intent opens the repair screen. That screen shows
        // the member's name, but only answers 暂未开发 on submit.
        ScTempMemberDetailDangerActivity again = Robolectric.buildActivity(ScTempMemberDetailDangerActivity.class, i).setup().get();
        click(again, R.id.repair);
        ScTempMemberDetailDangerRepairActivity repair = next(again, ScTempMemberDetailDangerRepairActivity.class);
        assertEquals("孙七", text(repair, R.id.name));
        click(repair, R.id.sub);
        assertEquals("暂未开发", latestToast());
    }

    /** A saved check of cycle plan 101 is uploaded from the data handling screen and marked uploaded */
    @Test
    public void cycleCheckSavedThenUploaded() throws Exception {
        ScCycleActivity a = cycle12();
        waitFor(() -> shows(a, "幸福小区周期安检"));
        download(a, "幸福小区周期安检");
        waitFor(() -> dao().queryDownload(101, 2) == 3);
        ScPlanUserInfo zhang = dao().queryScUser("U1001", 101, 2);
        // For U1001, with 820 bought as the abnormal-reading test notes, 820 - (800 + 15) = 5 is
        // within 10. The check is therefore stored as 正常.
        saveNormalCheck(zhang.getId(), "800");
        assertEquals("正常", dao().load(zhang.getId(), 2).getPlanStatus());

        Intent i = new Intent(app, ScCycleDataHandleQueryActivity.class).putExtra("planId", 101).putExtra("villageName", "幸福小区");
        // The upload list for plan 101 in 幸福小区 shows members checked on this device and leaves out
        // the one checked on the server.
        ScCycleDataHandleQueryActivity upload = Robolectric.buildActivity(ScCycleDataHandleQueryActivity.class, i).setup().get();
        assertTrue(shows(upload, "张三"));
        assertFalse("checked on the server, not here", shows(upload, "王五"));
        // Select all, upload and confirm. The row's dataUpdate flag becomes 1 once the server has
        // accepted the check.
        click(upload, R.id.allSelect);
        click(upload, R.id.upload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dao().load(zhang.getId(), 2).getDataUpdate() == 1);
        // The server's already-checked query must now answer true for U1001 in plan 101 under
        // check type 2.
        assertEquals("true", post("/ServiceBusiness.asmx/GetIsSafeCheck", "userID=U1001&safePlanID=101&checkType=2"));
    }

    /** rule of the task statistics: a reading more than 10 off the gas bought is kept as an abnormal reading unless corrected */
    @Test
    public void readingOffTheGasBoughtCountsAsAbnormal() {
        ScCycleActivity a = cycle12();
        waitFor(() -> shows(a, "幸福小区周期安检"));
        download(a, "幸福小区周期安检");
        waitFor(() -> dao().queryDownload(101, 2) == 3);
        saveNormalCheck(dao().queryScUser("U1001", 101, 2).getId(), "900");  // 820 bought - (900 + 15) = -95
        // The 数据异常 question comes up after the save question has been answered inside
        // saveNormalCheck.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据异常，是否录入有误?", shadowOf(d).getTitle().toString());
        // The neutral button keeps the reading as entered, so the village of plan 101 counts one
        // abnormal reading.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, dao().queryMatterNum(101, "幸福小区", 2));
    }

    // ------------------------------------------------------------------ helpers

    /** the member's check form filled in as 正常 with this reading and 15 left on the card, then saved */
    private void saveNormalCheck(String id, String reading) {
        // The form is built for the given member id. The reading, the 15 left on the card and the
        // receptionist are typed before saving.
        ScCycleMemberDetailActivity form = Robolectric.buildActivity(ScCycleMemberDetailActivity.class,
                new Intent(app, ScCycleMemberDetailActivity.class).putExtra("id", id)).setup().get();
        type(form, R.id.lastChargePointer, reading);
        type(form, R.id.icAllowance, "15");
        type(form, R.id.receptionist, "张三");
        click(form, R.id.save);
        // Declining the print question with its neutral button leaves the save question as the
        // latest dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (shadowOf(d).getTitle().toString().startsWith("是否要打印")) {  // a company that prints asks first
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            d = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Only the save question's positive button stores the check, so the dialog answered must
        // be that one.
        assertEquals("是否需要保存?", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ScPlanUserInfoDao dao() {
        // Every DAO read in these tests goes through the instance the Companion returns for this
        // test's application.
        return ScPlanUserInfoDao.Companion.getInsterce(app);
    }

    /** cycle 12 picked on the main security-check screen */
    private ScCycleActivity cycle12() {
        // Only the cycleId extra is passed, and the screen loads cycle 12's plans from it.
        return Robolectric.buildActivity(ScCycleActivity.class, new Intent(app, ScCycleActivity.class).putExtra("cycleId", 12)).setup().get();
    }

    /** temporary plan 201 downloaded, its task opened (and made anew, as after a rotation) and the village 幸福小区 tapped */
    private ScTempMemberQueryActivity tempVillageQuery() {
        // Unlike cycle12(), the temporary module is built without any extras.
        ScTempActivity a = Robolectric.buildActivity(ScTempActivity.class).setup().get();
        waitFor(() -> shows(a, "幸福小区临时安检"));
        download(a, "幸福小区临时安检");
        // Plan 201 under check type 1 must hold its one member (U1004) before the task is opened.
        waitFor(() -> dao().queryDownload(201, 1) == 1);
        row(a, "幸福小区临时安检").performClick();
        // Recreating the task screen checks that it keeps plan 201 before its village row is
        // tapped.
        ScTempTaskActivity task = recreated(next(a, ScTempTaskActivity.class));
        row(task, "幸福小区").performClick();
        return next(task, ScTempMemberQueryActivity.class);
    }

    /** 下载 on the plan's row, then 确认 */
    private static void download(Activity a, String planName) {
        // The download button only raises the 系统提示 question; the members are fetched after its
        // positive button is pressed.
        row(a, planName).findViewById(R.id.downloading).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统提示", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** the list row (its `item` layout) showing the text, once a refresh of the list has shown it */
    private static View row(Activity a, String text) {
        // The row may show only after a refresh, so the lookup waits until a visible view shows
        // exactly this text.
        waitFor(() -> withText(a.getWindow().getDecorView(), text) != null);
        View v = withText(a.getWindow().getDecorView(), text);
        while (v.getId() != R.id.item) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals the given text.
     * Views on hidden tabs fail isShown and are skipped, so a label on another tab is not matched.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first view of the given type, the root itself included, or
     * null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The id must name a TextView in the activity; the cast fails for any other view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup limited to one list row, so per-row fields such as total are read from the
     * right village.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends the form urlencoded as UTF-8 to the local server's port and reads the whole reply as
     * one string.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes the first token the entire body. Markup tags are then stripped
        // and the rest trimmed, so a wrapped reply compares as bare text such as 成功 or true. An
        // empty body gives an empty string.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next().replaceAll("<[^>]*>", "").trim() : "";
        }
    }
}
