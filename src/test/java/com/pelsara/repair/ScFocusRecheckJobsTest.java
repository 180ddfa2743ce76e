/*
 * Drives the focus (check type 3) and recheck (check type 0) modules under Robolectric against the
 * local server. The flow runs from login and the check-state sync, through plan downloads, tasks
 * and member forms, to saving and uploading checks. scLogin, focusDownloaded, recheckTask and
 * recheckForm build on one another, each returning the screen the next step starts from. Results
 * are checked in three places: the views found through page and row, the app's SQLite tables read
 * through sql, and the server's replies fetched through post. Dialogs are answered with confirm,
 * which declines a print question before pressing the positive button.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.repair.activity.IndexActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.activity.sc.ScCenterActivity;
import com.pelsara.repair.activity.sc.ScDataSynchronousActivity;
import com.pelsara.repair.activity.sc.ScMainActivity;
import com.pelsara.repair.activity.sc.ScMemberDetailNewActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusDataHandleQueryActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailDangerActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusMemberQueryActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusTaskActivity;
import com.pelsara.repair.activity.sc.focus.fragment.FocusDownloadFragment;
import com.pelsara.repair.activity.sc.focus.fragment.FocusNotDownloadFragment;
import com.pelsara.repair.activity.sc.focus.task.ScFocusTaskDataFragment;
import com.pelsara.repair.activity.sc.focus.task.ScFocusTaskVillageFragment;
import com.pelsara.repair.activity.sc.recheck.ScRecheckActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckDataHandleQueryActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberDetailActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberDetailDangerRepairActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberQueryActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckTaskActivity;
import com.pelsara.repair.activity.sc.recheck.fragment.RecheckDownloadFragment;
import com.pelsara.repair.activity.sc.recheck.fragment.RecheckNotDownloadFragment;
import com.pelsara.repair.activity.sc.recheck.task.ScRecheckTaskDataFragment;
import com.pelsara.repair.activity.sc.recheck.task.ScRecheckTaskVillageFragment;
import com.pelsara.repair.bus.MemberQueryBus;
import com.pelsara.repair.db.DbHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Security-check modules 集中 (focus, check type 3) and 复检 (recheck, 0): plans, download, tasks, members, check, upload */
public class ScFocusRecheckJobsTest extends AppTest {

    // ---- helpers ----

    /** the positive button of the latest AlertDialog; a print question (打印) is declined first */
    private static void confirm() {
        // Only the latest dialog is looked at, so the caller must first press whatever raised the
        // dialog to be confirmed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        // A print question can come before the question being confirmed. Its neutral button
        // declines it and leaves the real question as the latest dialog.
        if (String.valueOf(shadowOf(d).getTitle()).contains("打印")) {
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            d = ShadowAlertDialog.getLatestAlertDialog();
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String sql(String query, String... args) {
        // Runs the query on the app's database and returns the first column of the first row as a
        // string, or null when no row comes back. The cursor is closed either way.
        try (Cursor c = DbHelper.Companion.getInsterce(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery(query, args)) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    /**
     * The body is sent without a content type and the reply comes back raw, markup included.
     * Callers therefore test it with contains or a regex rather than equality.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** the view of a pager fragment of the activity */
    private static View page(Activity a, Class<?> fragment) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals.
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                // The last matching fragment that has a view wins. While the fragment still has no
                // view, found[0] stays null and the wait goes on.
                if (fragment.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        // Waits until the RecyclerView under root has more than position items and that position
        // has a bound holder, meaning the row is laid out and can be clicked.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 安检 login as aj01, the check results synced in 数据同步 (only 安检状态 ticked); the security-check main screen */
    private ScMainActivity scLogin() {
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "aj01");
        type(login, R.id.password, "123456");
        click(login, R.id.scLogin);
        // A successful 安检 login stores exactly one scUser row and starts IndexActivity. The test
        // only checks that start and builds ScMainActivity itself.
        waitFor(() -> "1".equals(sql("select count(*) from scUser")));
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        // The sync screen is reached through the more button and the center screen.
        click(main, R.id.more);
        ScCenterActivity center = next(main, ScCenterActivity.class);
        click(center, R.id.data_synchronize);
        ScDataSynchronousActivity syn = next(center, ScDataSynchronousActivity.class);
        // Every other sync box is unticked and cb_state ticked, so only the state sync runs. It
        // must store four scPlanState rows.
        for (int id : new int[]{R.id.cb_sc, R.id.cb_temp, R.id.cb_recheck, R.id.cb_focus}) {
            ((CheckBox) syn.findViewById(id)).setChecked(false);
        }
        ((CheckBox) syn.findViewById(R.id.cb_state)).setChecked(true);
        click(syn, R.id.tv_synchronous);
        waitFor(() -> "4".equals(sql("select count(*) from scPlanState")));
        return main;
    }

    /** 集中 → the cycle list → 2026年第四季度 (cycle 12) → 已下载 lists plan 301 → 下载 its members */
    private ScFocusActivity focusDownloaded() {
        ScMainActivity main = scLogin();
        // Both cycles must be stored before the focus button opens its cycle dialog.
        waitFor(() -> "2".equals(sql("select count(*) from scCycle")));
        click(main, R.id.focus);
        // Position 1, the dialog's second row, is cycle 12, the fourth-quarter cycle.
        View cycleRow = row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
        assertEquals("2026年第四季度周期安检", text(cycleRow, R.id.name));
        cycleRow.findViewById(R.id.item).performClick();
        ScFocusActivity focus = next(main, ScFocusActivity.class);
        // The downloaded tab's first row is plan 301. Its download button raises a question that
        // confirm answers.
        View plan = row(page(focus, FocusDownloadFragment.class), 0);
        assertEquals("阳光花园集中安检", text(plan, R.id.name));
        plan.findViewById(R.id.downloading).performClick();
        idle();
        confirm();
        // Plan 301 under check type 3 must end with exactly one stored member.
        waitFor(() -> "1".equals(sql("select count(*) from scPlanUserInfo where checkType=3 and planId=301")));
        return focus;
    }

    // ---- jobs ----

    /** 集中: a cycle's downloaded plan, its members downloaded (the plan's village only), counted in the header and
     *  in the task's 小区 tab; made anew (as on a rotation) both keep their cycle and plan; a member without a village
     *  is reported as 数据异常 */
    @Test
    public void focusPlanDownloadAndTask() {
        ScFocusActivity focus = focusDownloaded();
        View downloaded = page(focus, FocusDownloadFragment.class);
        // The not-checked count is 1, for the single member 周八 with status 0.
        waitFor(() -> "1".equals(text(downloaded, R.id.noCheckedNum)));
        assertEquals("周八", sql("select userName from scPlanUserInfo where checkType=3"));
        row(downloaded, 0).findViewById(R.id.item).performClick();
        ScFocusTaskActivity task = next(focus, ScFocusTaskActivity.class);
        // The 小区 tab groups the plan's members by village: 阳光花园, with 1 in total and 1 not
        // completed.
        View village = row(page(task, ScFocusTaskVillageFragment.class), 0);
        assertEquals("阳光花园", text(village, R.id.village));
        assertEquals("1", text(village, R.id.total));
        assertEquals("1", text(village, R.id.notCompleted));

        // The recreated list and task screens must keep cycle 12 and plan 301, so the same count
        // and village come back.
        View again = page(recreated(focus), FocusDownloadFragment.class);
        waitFor(() -> "1".equals(text(again, R.id.noCheckedNum)));
        ScFocusTaskActivity task2 = recreated(task);
        assertEquals("阳光花园", text(row(page(task2, ScFocusTaskVillageFragment.class), 0), R.id.village));
        // The inserted member of plan 301 sets no village column. The next load of the task
        // therefore meets a member without a village.
        sql("insert into scPlanUserInfo(id, userName, planId, checkType, status) values('U-none', '无小区', 301, 3, 0)");
        // Recreating reloads the members, and the one without a village raises the 数据异常 toast.
        recreated(task2);
        assertEquals("a member without a village is reported", "数据异常", latestToast());
    }

    /** 集中: the village's member found by name, opened (server says not yet checked), checked as 正常 and saved;
     *  the task's 数据 tab counts it once per refresh; then uploaded from there → the data handling screen: the server holds it, the row is marked uploaded, the
     *  already-checked guard answers "true"; the ids are exported */
    @Test
    public void focusCheckSaveAndUpload() throws Exception {
        ScFocusActivity focus = focusDownloaded();
        row(page(focus, FocusDownloadFragment.class), 0).findViewById(R.id.item).performClick();
        ScFocusTaskActivity task = next(focus, ScFocusTaskActivity.class);
        row(page(task, ScFocusTaskVillageFragment.class), 0).findViewById(R.id.item).performClick();
        ScFocusMemberQueryActivity query = next(task, ScFocusMemberQueryActivity.class);
        // Searching by name narrows the village's list to 周八, shown as 未安检.
        type(query, R.id.name, "周八");
        click(query, R.id.search);
        View member = row(query.getWindow().getDecorView(), 0);
        assertEquals("未安检", text(member, R.id.status));
        member.findViewById(R.id.item).performClick();
        ScFocusMemberDetailActivity detail = (ScFocusMemberDetailActivity) waitForNext(query);
        assertEquals("周八", ((TextView) detail.findViewById(R.id.userName)).getText().toString());
        // Reading 800 with 20 left on the card is saved. confirm declines any print question and
        // accepts the save.
        type(detail, R.id.lastChargePointer, "800");
        type(detail, R.id.icAllowance, "20");
        click(detail, R.id.save);
        confirm();
        // After saving, the member's status is 1 and planStatus is 正常.
        assertEquals("正常", sql("select planStatus from scPlanUserInfo where checkType=3 and status=1"));

        click(task, R.id.data);
        View data = page(task, ScFocusTaskDataFragment.class);
        // The 数据 tab counts one checked member. The refresh event below reloads it, and the count
        // must not double.
        assertEquals("1", text(data, R.id.yajhs));
        EventBus.getDefault().post(new MemberQueryBus());
        idle();
        assertEquals("1", text(data, R.id.yajhs)); // counted once per refresh
        // The 数据 tab's first row opens the upload screen for that village.
        row(data, 0).findViewById(R.id.item).performClick();
        ScFocusDataHandleQueryActivity handle = next(task, ScFocusDataHandleQueryActivity.class);
        // Waiting for the first row makes sure select-all has a member to select.
        row(handle.getWindow().getDecorView(), 0);
        click(handle, R.id.allSelect);
        click(handle, R.id.upload);
        confirm();
        // dataUpdate 1 marks the row uploaded once the server has accepted it.
        waitFor(() -> "1".equals(sql("select dataUpdate from scPlanUserInfo where checkType=3")));
        // The server's finished list for plan 301 must contain U2002, the member just uploaded,
        // and its already-checked query must answer true.
        assertTrue(post("/ServiceBusiness.asmx/GetFinishSafeCheck", "safePlanID=301&checkType=3").contains("U2002"));
        assertTrue(post("/ServiceBusiness.asmx/GetIsSafeCheck", "userID=U2002&safePlanID=301&checkType=3").contains("true"));
        // The about button exports the ids, and a 成功 toast reports success.
        click(handle, R.id.about);
        waitFor(() -> "成功".equals(latestToast()));
    }

    /** 集中: choosing 隐患 opens the hazard list (the company's items from the server); a ticked item comes back to the
     *  check form */
    @Test
    public void focusDanger() {
        focusDownloaded();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScFocusMemberDetailActivity.class)
                .putExtra("id", sql("select id from scPlanUserInfo where checkType=3"));
        ScFocusMemberDetailActivity detail = Robolectric.buildActivity(ScFocusMemberDetailActivity.class, open).setup().get();
        type(detail, R.id.lastChargePointer, "800");
        type(detail, R.id.icAllowance, "20");
        click(detail, R.id.selStatus);
        // Item 1 of the status dialog is the hazard choice, which starts the hazard screen for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The Intent the form started for a result is reused to build the hazard screen.
        Intent dangerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ScFocusMemberDetailDangerActivity danger =
                Robolectric.buildActivity(ScFocusMemberDetailDangerActivity.class, dangerIntent).setup().get();
        RecyclerView list = danger.findViewById(R.id.rv_danger);
        // The company's hazard items come from the server, so the test waits for a non-empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int pos = 0;
        while (list.getAdapter().getItemViewType(pos) == 0) pos++;
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        String name = text(item, R.id.title);
        ((CheckBox) item.findViewById(R.id.checkBox)).setChecked(true);
        click(danger, R.id.submit);
        // The hazard screen's result code and Intent are handed back to the form by hand with the
        // original Intent. The form must then show the ticked title in dangerText.
        shadowOf(detail).receiveResult(dangerIntent, shadowOf(danger).getResultCode(), shadowOf(danger).getResultIntent());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.dangerText).contains(name));
    }

    /** 集中 and 复检 未下载: the plan not yet downloaded is listed, 下载 stores its members and the server marks it
     *  downloaded (it leaves the list) */
    @Test
    public void focusAndRecheckNotDownloaded() throws Exception {
        ScMainActivity main = scLogin();
        waitFor(() -> "2".equals(sql("select count(*) from scCycle")));
        click(main, R.id.focus);
        // The dialog's second row again picks cycle 12.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1).findViewById(R.id.item).performClick();
        ScFocusActivity focus = next(main, ScFocusActivity.class);
        click(focus, R.id.notDownloaded);
        View focusPage = page(focus, FocusNotDownloadFragment.class);
        View plan = row(focusPage, 0);
        assertEquals("幸福小区集中安检", text(plan, R.id.name));
        plan.findViewById(R.id.downloading).performClick();
        confirm();
        // group_concat over plan 302's members, ordered by rownumber, must read 吴九,郑十.
        waitFor(() -> "吴九,郑十".equals(sql("select group_concat(userName) from (select userName from scPlanUserInfo"
                + " where checkType=3 and planId=302 order by rownumber)")));
        // The empty view showing means the downloaded plan has left the not-downloaded list.
        waitFor(() -> focusPage.findViewById(R.id.nullView).getVisibility() == View.VISIBLE);
        // The regex needs an object starting with PlanID 302. The [^}]* part keeps the IsDownload
        // 1 match inside that object, before its closing brace.
        assertTrue(post("/ServiceBusiness.asmx/GetPlan", "checkerName=王安检&cycleID=12&planStatus=3")
                .matches(".*\\{\"PlanID\":302,[^}]*\"IsDownload\":1.*"));

        // The recheck screen opens straight from the main screen, with no cycle dialog answered.
        click(main, R.id.recheck);
        ScRecheckActivity recheck = next(main, ScRecheckActivity.class);
        click(recheck, R.id.notDownloaded);
        View recheckPage = page(recheck, RecheckNotDownloadFragment.class);
        plan = row(recheckPage, 0);
        assertEquals("阳光花园复检", text(plan, R.id.name));
        plan.findViewById(R.id.downloading).performClick();
        confirm();
        // Plan 402 under check type 0 must hold its single member 钱十一.
        waitFor(() -> "钱十一".equals(sql("select group_concat(userName) from scPlanUserInfo where checkType=0 and planId=402")));
        waitFor(() -> recheckPage.findViewById(R.id.nullView).getVisibility() == View.VISIBLE);
        // Recheck plans are queried with cycleID 0 and planStatus 0.
        assertTrue(post("/ServiceBusiness.asmx/GetPlan", "checkerName=王安检&cycleID=0&planStatus=0")
                .matches(".*\\{\"PlanID\":402,[^}]*\"IsDownload\":1.*"));
    }

    /** 复检 → 已下载 lists plan 401 → 下载 its members → the plan's task → 小区 → the village's members */
    private ScRecheckTaskActivity recheckTask() {
        ScMainActivity main = scLogin();
        click(main, R.id.recheck);
        ScRecheckActivity recheck = next(main, ScRecheckActivity.class);
        // The downloaded tab's first row is plan 401.
        View plan = row(page(recheck, RecheckDownloadFragment.class), 0);
        assertEquals("幸福小区复检", text(plan, R.id.name));
        plan.findViewById(R.id.downloading).performClick();
        idle();
        confirm();
        waitFor(() -> "1".equals(sql("select count(*) from scPlanUserInfo where checkType=0 and planId=401")));
        // The row is looked up again after the download, then opens the plan's task.
        row(page(recheck, RecheckDownloadFragment.class), 0).findViewById(R.id.item).performClick();
        return next(recheck, ScRecheckTaskActivity.class);
    }

    /** the member's check form opened from the village's member list: the shared form with check type 0 */
    private ScMemberDetailNewActivity recheckForm(ScRecheckTaskActivity task) {
        // The first village row opens the member list, and its first member opens the recheck
        // detail screen.
        row(page(task, ScRecheckTaskVillageFragment.class), 0).findViewById(R.id.item).performClick();
        ScRecheckMemberQueryActivity query = next(task, ScRecheckMemberQueryActivity.class);
        row(query.getWindow().getDecorView(), 0).findViewById(R.id.item).performClick();
        ScRecheckMemberDetailActivity form = (ScRecheckMemberDetailActivity) waitForNext(query);
        // The recheck detail screen starts the shared form. The Intent it started is reused to
        // build that form.
        Intent shared = shadowOf(form).getNextStartedActivity();
        assertEquals(ScMemberDetailNewActivity.class.getName(), shared.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from check type 0.
        assertEquals(0, shared.getIntExtra("checkType", -1));
        return Robolectric.buildActivity(ScMemberDetailNewActivity.class, shared).setup().get();
    }

    /** 复检: the downloaded recheck plan's member opened in the shared check form; the danger-repair screen shows
     *  the member and says 暂未开发 on submit */
    @Test
    public void recheckDownloadAndOpen() {
        ScMemberDetailNewActivity detail = recheckForm(recheckTask());
        assertEquals("李四", ((TextView) detail.findViewById(R.id.userName)).getText().toString());
        Intent repairIntent = new Intent(RuntimeEnvironment.getApplication(), ScRecheckMemberDetailDangerRepairActivity.class)
                .putExtra("id", detail.getIntent().getStringExtra("id"));
        ScRecheckMemberDetailDangerRepairActivity repair =
                Robolectric.buildActivity(ScRecheckMemberDetailDangerRepairActivity.class, repairIntent).setup().get();
        assertEquals("李四", text(repair.getWindow().getDecorView(), R.id.name));
        click(repair, R.id.sub);
        assertEquals("暂未开发", latestToast());
    }

    /** 复检: a saved recheck uploaded from the task's 数据 tab: the server holds it, the row is marked uploaded */
    @Test
    public void recheckUpload() throws Exception {
        ScRecheckTaskActivity task = recheckTask();
        ScMemberDetailNewActivity detail = recheckForm(task);
        // Reading 800 with 20 left on the card is saved, and confirm answers the save question;
        // the member's status then turns 1.
        type(detail, R.id.lastChargePointer, "800");
        type(detail, R.id.icAllowance, "20");
        click(detail, R.id.save);
        confirm();
        waitFor(() -> "1".equals(sql("select status from scPlanUserInfo where checkType=0")));
        click(task, R.id.data);
        // The 数据 tab's first row opens the upload screen for the village.
        row(page(task, ScRecheckTaskDataFragment.class), 0).findViewById(R.id.item).performClick();
        ScRecheckDataHandleQueryActivity handle = next(task, ScRecheckDataHandleQueryActivity.class);
        row(handle.getWindow().getDecorView(), 0);
        click(handle, R.id.allSelect);
        click(handle, R.id.upload);
        confirm();
        // dataUpdate 1 marks the recheck uploaded, and the server's finished list for plan 401
        // must then contain U1002.
        waitFor(() -> "1".equals(sql("select dataUpdate from scPlanUserInfo where checkType=0")));
        assertTrue(post("/ServiceBusiness.asmx/GetFinishSafeCheck", "safePlanID=401&checkType=0").contains("U1002"));
        assertEquals("the plan is kept when the screen is made anew", "1", text(recreated(task).getWindow().getDecorView(), R.id.yajhs));
    }
}
