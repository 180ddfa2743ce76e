/*
 * Runs the repair-job flows started from Home against the stub server. Every test logs in as wx01
 * through LoginActivity and walks the screens by clicks. Screens started for a result (image
 * selector, camera, signature, content list, scanner) are built separately with Robolectric. Their
 * result code and intent are then handed back to the caller with receiveResult, because the test
 * drives each activity itself. Tests that change server data check the outcome with api(), a
 * direct HTTP call to the same server, instead of relying only on the toast. row() forces a layout
 * so RecyclerView view holders exist, and pickTime() and confirm() press the positive button of
 * the latest AlertDialog.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.pelsara.repair.activity.HomeActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.activity.ScanCodeActivity;
import com.pelsara.repair.activity.repair.activity.ContactActivity;
import com.pelsara.repair.activity.repair.activity.RepairChangeActivity;
import com.pelsara.repair.activity.repair.activity.RepairContentListActivity;
import com.pelsara.repair.activity.repair.activity.RepairFinishActivity;
import com.pelsara.repair.activity.repair.activity.RepairHistoryActivity;
import com.pelsara.repair.activity.repair.activity.RepairMainActivity;
import com.pelsara.repair.activity.repair.activity.RepairOrdersActivity;
import com.pelsara.repair.activity.repair.activity.RepairSubmitActivity;
import com.pelsara.repair.activity.sc.ScSignatureActivity;
import com.pelsara.repair.core.view.SignView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/** The repair jobs from Home's buttons after the repair login, against the stub server's seed (repair.json). */
public class RepairJobsTest extends AppTest {

    private HomeActivity home() {
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "wx01");
        type(login, R.id.password, "123456");
        click(login, R.id.sub);
        // The cast needs login to have started HomeActivity. Any other screen fails here with a
        // ClassCastException.
        return (HomeActivity) waitForNext(login);
    }

    /** Home's 报修 button (type 1): the current tasks of wx01 loaded */
    private RepairMainActivity repairMain() {
        HomeActivity home = home();
        click(home, R.id.baoxiu);
        RepairMainActivity main = next(home, RepairMainActivity.class);
        // Waiting for at least one current task lets every caller read row 0 straight away.
        waitFor(() -> rows(main) > 0);
        return main;
    }

    private static int rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** row `pos` of the screen's list, laid out */
    private static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // An exact 1080 by 20000 size is tall enough that every row of these short lists gets laid
        // out. findViewHolderForAdapterPosition returns null for rows that are not laid out, and
        // the .itemView below would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void clickIn(View v, int id) {
        v.findViewById(id).performClick();
        // idle() runs the work queued by the click before the caller asserts.
        idle();
    }

    /** the stub server's reply (JSON text) to a GET of api/... or, with a form, a POST */
    private String api(String path, String form) throws Exception {
        // Goes straight to the stub server on the loopback address and its port, bypassing the
        // app's own networking.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
        // A non-null form turns the request into a POST, because setDoOutput(true) makes
        // HttpURLConnection send a body. The string is sent as is, so callers must URL-encode its
        // values, as the history test does for its summary.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, which fails the test instead of returning
        // an error body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. Bytes are gathered whole so
            // that multi-byte characters are not split before decoding.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // Decoding as UTF-8 lets Chinese names and summaries in the reply match the test's
            // literals.
            return out.toString("UTF-8");
        }
    }

    /** the time picker the code opens, confirmed with its preset (now, whole hour); returns "yyyy-MM-dd HH:00" */
    private static String pickTime() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The expected string is built from the current clock, truncated to the hour. For example,
        // at 14:37 it is the day followed by " 14:00", which is what the tests look for in the
        // server's data.
        return new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()) + ":00";
    }

    /**
     * Same button press as pickTime, for the plain confirmation alerts, with no value returned.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Current tasks by type, local name filter, dial */
    @Test
    public void currentTasksFilterAndDial() {
        RepairMainActivity main = repairMain();
        assertEquals("张维修", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("陈先生", text(row(main, 0), R.id.tv_name));
        type(main, R.id.et_name, "刘");
        // The name filter is local, and the test waits for the list to shrink to exactly one row.
        click(main, R.id.img_serach);
        waitFor(() -> rows(main) == 1);
        View item = row(main, 0);
        assertEquals("刘女士", text(item, R.id.tv_name));
        assertEquals("上次维修后仍漏气", text(item, R.id.tv_change));
        clickIn(item, R.id.img_phone);
        // getNextStartedActivity takes the started intent off the queue. ACTION_DIAL only opens
        // the dialer with the number, so no call permission is involved.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }

    /** Pending count on the main screen, the order list and its name/phone search */
    @Test
    public void pendingOrdersCountListAndSearch() {
        RepairMainActivity main = repairMain();
        // The count text is polled instead of read once, because rows existing does not guarantee
        // the count is already set.
        waitFor(() -> "(2)".equals(((TextView) main.findViewById(R.id.tv_orders_count)).getText().toString()));
        click(main, R.id.ll_orders);
        RepairOrdersActivity orders = next(main, RepairOrdersActivity.class);
        waitFor(() -> rows(orders) == 2);
        type(orders, R.id.et_name, "13900000004");
        click(orders, R.id.img_serach);
        waitFor(() -> rows(orders) == 1);
        assertEquals("周女士", text(row(orders, 0), R.id.tv_name));
    }

    /** Accepting an order without appointment asks the date; the order moves to the current tasks */
    @Test
    public void acceptOrderWithAppointment() throws Exception {
        RepairMainActivity main = repairMain();
        click(main, R.id.ll_orders);
        RepairOrdersActivity orders = next(main, RepairOrdersActivity.class);
        waitFor(() -> rows(orders) == 2);
        // Row 0 has no appointment yet, so accepting it opens the reservation dialog.
        clickIn(row(orders, 0), R.id.btn_submit);           // R003 孙先生, no appointment
        Dialog reserve = ShadowDialog.getLatestDialog();
        // tv_date opens the time picker, and pickTime accepts its preset and returns the text the
        // server should store.
        reserve.findViewById(R.id.tv_date).performClick();
        idle();
        String date = pickTime();
        reserve.findViewById(R.id.btn_sure).performClick();
        idle();
        // After the reservation is sent, a further alert must be showing, and confirm() accepts
        // it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());  // 接单后需要在24小时内完成…
        confirm();
        // Both the toast and the one remaining row are required, since the list reloads after
        // acceptance.
        waitFor(() -> "接单成功".equals(latestToast()) && rows(orders) == 1);
        assertEquals("周女士", text(row(orders, 0), R.id.tv_name));
        // The server is asked directly for wx01's current tasks (UserID 1001, type 1), which must
        // now include R003 with the picked time.
        String current = api("Repair/GetCurrentTask?UserID=1001&type=1", null);
        assertTrue(current.contains("\"RepairID\":\"R003\"") && current.contains(date));
    }

    /** 改约 of a current task: the new appointment is kept and the change recorded */
    @Test
    public void rescheduleTask() throws Exception {
        RepairMainActivity main = repairMain();
        // Row 1 of the current tasks is R002.
        clickIn(row(main, 1), R.id.btn_change);             // R002 刘女士
        RepairChangeActivity change = next(main, RepairChangeActivity.class);
        assertEquals("刘女士", ((TextView) change.findViewById(R.id.tv_name)).getText().toString());
        click(change, R.id.tv_gdate);
        String date = pickTime();
        type(change, R.id.et_memo, "客户不在家");
        click(change, R.id.btn_submit);
        confirm();
        // The screen finishing marks the end of the submission, and only then are the toast and
        // the server checked.
        waitFor(change::isFinishing);
        assertEquals("改约成功", latestToast());
        String current = api("Repair/GetCurrentTask?UserID=1001&type=1", null);
        assertTrue(current.contains("\"AppointmentDate\":\"" + date + "\""));
    }

    /** Finishing needs summary, a photo (camera, watermarked) and the signature; then upload and 完工 */
    @Test
    public void finishRepairWithPhotoAndSignature() throws Exception {
        RepairMainActivity main = repairMain();
        clickIn(row(main, 0), R.id.btn_finish);             // R001 陈先生
        RepairFinishActivity finish = next(main, RepairFinishActivity.class);
        // Submit checks summary, then photo, then signature. Each press stops at the first missing
        // item, which the three toasts confirm in order.
        click(finish, R.id.tv_submit);
        assertEquals("请输入维修概述", latestToast());
        type(finish, R.id.tv_repairsummary, "更换灶具胶管");
        click(finish, R.id.tv_submit);
        assertEquals("维修完成照片不能小于1张", latestToast());

        RecyclerView photos = finish.findViewById(R.id.rv_photo);
        // measure(0, 0) means UNSPECIFIED in both directions. Together with layout, this makes
        // holder 0, the add-photo slot, exist.
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 300);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();    // the add-photo placeholder
        // The add-photo click starts ImageSelectorActivity for a result, and that activity is then
        // built with the same intent.
        Intent pick = shadowOf(finish).getNextStartedActivityForResult().intent;
        ImageSelectorActivity camera = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        // The selector starts its own capture for a result. It receives a 64x48 bitmap under the
        // "data" extra, the form a camera thumbnail result takes.
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // The selector's result is forwarded to the finish screen as the answer to its pick
        // request.
        shadowOf(finish).receiveResult(pick, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        click(finish, R.id.tv_submit);
        assertEquals("请查看用户是否签字", latestToast());

        click(finish, R.id.tv_sign);
        Intent signIntent = shadowOf(finish).getNextStartedActivityForResult().intent;
        ScSignatureActivity sign = Robolectric.buildActivity(ScSignatureActivity.class, signIntent).setup().get();
        SignView pad = sign.findViewById(R.id.sign);
        // All three events share downTime t, with event times 10 ms apart. DOWN, MOVE, UP draws
        // one stroke from (10,10) to (60,40), so the pad is not blank.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        // writeFinish sets the signature activity's result, which is then passed back to the
        // finish screen.
        click(sign, R.id.writeFinish);
        shadowOf(finish).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        click(finish, R.id.tv_submit);
        waitFor(finish::isFinishing);
        assertEquals("录入成功", latestToast());
        // The history query uses today's date, because the repair was just finished and the
        // history is filtered by day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String history = api("Repair/GetRepairHistoryList?page=1&limit=15&GasUserType=-1&Date=" + today + "&UserID=1001&type=1", null);
        assertTrue(history.contains("\"RepairID\":\"R001\"") && history.contains("更换灶具胶管"));
        // Sign and AfterPhoto1 holding /Upload/Repair/ paths show that the images were uploaded
        // before the completion was recorded.
        assertTrue(history.contains("\"Sign\":\"/Upload/Repair/") && history.contains("\"AfterPhoto1\":\"/Upload/Repair/"));
        // A completed repair must leave the current tasks.
        assertFalse(api("Repair/GetCurrentTask?UserID=1001&type=1", null).contains("R001"));
    }

    /** History of the day (paged list), an item opens the finished repair read-only */
    @Test
    public void historyOpensFinishedRepairReadOnly() throws Exception {
        // R002 is completed by a direct POST before the screens open, so the day's history holds
        // exactly one item. Only the Chinese summary needs URL-encoding; the other values are
        // ASCII.
        api("Repair/Repair_WG", "RepairID=R002&RepairSummary=" + URLEncoder.encode("更换表前阀", "UTF-8")
                + "&Sign=/Upload/Repair/s.png&AfterPhoto1=/Upload/Repair/1.jpg&AfterPhoto2=&AfterPhoto3=&UserID=1001&UserName=wx");
        RepairMainActivity main = repairMain();
        click(main, R.id.tv_history);
        RepairHistoryActivity history = next(main, RepairHistoryActivity.class);
        waitFor(() -> rows(history) == 1);
        View item = row(history, 0);
        assertEquals("刘女士", text(item, R.id.tv_name));
        assertEquals("待回访", text(item, R.id.tv_state));
        clickIn(item, R.id.btn_submit);
        RepairFinishActivity done = next(history, RepairFinishActivity.class);
        // Opened from history, the finish screen is read-only: submit is hidden and the summary
        // field is disabled.
        assertEquals(View.GONE, done.findViewById(R.id.tv_submit).getVisibility());
        assertEquals("更换表前阀", ((TextView) done.findViewById(R.id.tv_repairsummary)).getText().toString());
        assertFalse(done.findViewById(R.id.tv_repairsummary).isEnabled());
    }

    /** The department's phone book */
    @Test
    public void departmentPhoneBook() {
        RepairMainActivity main = repairMain();
        click(main, R.id.tv_contact);
        ContactActivity contacts = next(main, ContactActivity.class);
        waitFor(() -> rows(contacts) == 2);
        assertEquals("【维修一部】", text(row(contacts, 0), R.id.tv_bm));
        assertEquals("13800000003", text(row(contacts, 1), R.id.tv_phone));
    }

    /** A new repair request (报修录入) from Home lands in the pending orders */
    @Test
    public void newRepairRequestBecomesPendingOrder() throws Exception {
        HomeActivity home = home();
        click(home, R.id.tv_luru);
        RepairSubmitActivity submit = next(home, RepairSubmitActivity.class);
        Spinner company = submit.findViewById(R.id.sp_company);
        // The test waits for both companies to load and leaves the spinner at its default
        // selection. The CompanyID checked at the end comes from that default.
        waitFor(() -> company.getAdapter() != null && company.getAdapter().getCount() == 2);
        type(submit, R.id.et_name, "钱先生");
        type(submit, R.id.et_phone, "13900000009");
        type(submit, R.id.et_address, "光明路6号");
        click(submit, R.id.tv_submit);
        assertEquals("请选择报修内容", latestToast());

        click(submit, R.id.tv_content);
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        // The content picker is started with xmtype "1", matching the repair type used throughout.
        assertEquals("1", pick.getStringExtra("xmtype"));
        RepairContentListActivity items = Robolectric.buildActivity(RepairContentListActivity.class, pick).setup().get();
        waitFor(() -> rows(items) == 2);
        // Row 1 is the item whose limit time is later expected as RepairLimitTime "8".
        row(items, 1).performClick();                        // 表前阀损坏 (8 h)
        click(items, R.id.ll_submit);
        // The picker's result is handed back, and the submit screen must then show the chosen
        // item's name.
        shadowOf(submit).receiveResult(pick, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertEquals("表前阀损坏", ((TextView) submit.findViewById(R.id.tv_content)).getText().toString());

        click(submit, R.id.tv_submit);
        waitFor(submit::isFinishing);
        // An empty Date parameter asks for pending orders regardless of day, and the new one must
        // carry the typed name, C01 and the 8 h limit.
        String pending = api("Repair/GetRepairPendingList?UserID=1001&Date=&type=1", null);
        assertTrue(pending.contains("\"RepairMan\":\"钱先生\"") && pending.contains("\"CompanyID\":\"C01\"")
                && pending.contains("\"RepairLimitTime\":\"8\""));
    }

    /** Home's scan button: the scanned text comes back as a toast */
    @Test
    public void scanShowsCode() {
        HomeActivity home = home();
        // Granting CAMERA and the camera feature before the click lets the scan button start
        // ScanCodeActivity, which the next line expects.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(home, R.id.ll_sm);
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, scanIntent).setup().get();
        idle();
        // The text is fed to the scanner view, and deliverScan must report true for the scan to
        // count.
        assertTrue(((ZXingView) scan.findViewById(R.id.zxingview)).deliverScan("M20261210"));
        // Forwarding the scanner's result to Home is what makes it show the scanned text as a
        // toast.
        shadowOf(home).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        assertEquals("M20261210", latestToast());
    }
}
