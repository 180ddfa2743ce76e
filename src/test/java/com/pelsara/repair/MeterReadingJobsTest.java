/*
 * Robolectric tests of the meter-reading jobs: reader login, plan download and refresh, customer
 * queries, a plan's customer list, reading entry with tiered fees, customer refresh and upload.
 * Most tests go through downloadPlan(), which logs reader 1001 in, opens the tabs and downloads
 * the first plan not yet downloaded, leaving plan 101 with three customers in SQLite. Assertions
 * read SQLite directly through sql() or post to the stub server to see what it stored. The last
 * group stores one customer with a fixed tariff and checks the per-tier amounts and the fee shown
 * as a reading is typed. After every test, EventBus's default instance is cleared.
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
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.repair.activity.IndexActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.activity.LoginActivityBak;
import com.pelsara.repair.activity.MainActivity;
import com.pelsara.repair.activity.PlanUserActivity;
import com.pelsara.repair.activity.PlanUserInfoActivity;
import com.pelsara.repair.activity.tab.KhcxFragment;
import com.pelsara.repair.activity.tab.SjclFragment;
import com.pelsara.repair.db.DbHelper;
import com.pelsara.repair.db.dao.PlanUserInfoDao;
import com.pelsara.repair.service.vo.PlanUserInfoVo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Meter reading (抄表): reader login, plan download, customer query, reading entry with fees, upload */
public class MeterReadingJobsTest extends AppTest {

    /** activities the tests leave open stay subscribed to the default EventBus; each test starts with a fresh one */
    @After
    public void freshEventBus() throws Exception {
        // defaultInstance is EventBus's lazily created singleton; setting it to null makes the
        // next getDefault() build a new bus, dropping the subscribers this test left.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    // ---- helpers ----

    /** 确认 on the latest AlertDialog */
    private static void confirm() {
        // Presses the positive button of the latest dialog and runs the work that click posts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogMessage() {
        // Expects the latest dialog to contain a TextView with id R.id.message; a dialog without
        // it fails the test.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
    }

    /** the view of the tab's fragment */
    private static View page(MainActivity main, Class<?> fragment) {
        // Only a fragment with a created view counts, so a tab that was never shown fails with an
        // AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase db() {
        // The app's own database helper, so the test reads and writes the same SQLite data the
        // screens use.
        return DbHelper.Companion.getInsterce(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** the first column of the first row of a query, or null */
    private static String sql(String query, String... args) {
        try (Cursor c = db().rawQuery(query, args)) {
            // Every value comes back as a string, so counts compare as "3", not 3.
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    /** a form post to the stub server, as the app sends them */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        // No content type is set, and the body is written as given, so callers encode their own
        // form.
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole response is collected before it is decoded as UTF-8, so multi-byte
            // characters are never split.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** the row view at a position of a list, once laid out */
    private static View row(View root, int listId, int position) {
        RecyclerView rv = root.findViewById(listId);
        // Waits until the adapter has more than position items and a holder is bound at that
        // position; a row not yet laid out keeps the wait going.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(View root, int listId) {
        RecyclerView rv = root.findViewById(listId);
        // A list with no adapter yet counts as empty.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** LoginActivityBak: the reader id typed and confirmed; IndexActivity opens */
    private IndexActivity login() {
        configure();
        LoginActivityBak login = Robolectric.buildActivity(LoginActivityBak.class).setup().get();
        // Reader 1001 is the reader whose plans the later tests download.
        type(login, R.id.name, "1001");
        type(login, R.id.password, "1");
        click(login, R.id.sub);
        // The reader's name is shown for confirmation before IndexActivity opens.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        return next(login, IndexActivity.class);
    }

    /** login, 抄表, tab 未下载, plan 101 (东区, 3 customers) downloaded */
    private MainActivity downloadPlan() {
        IndexActivity index = login();
        click(index, R.id.chaobiao);
        MainActivity main = next(index, MainActivity.class);
        // tab2 lists the plans not yet downloaded, two of them here.
        click(main, R.id.tab2);
        waitFor(() -> rows(main.getWindow().getDecorView(), R.id.list) == 2);
        // Downloads the plan in row 0; after the confirmation it leaves this list, which shrinks
        // to one.
        row(main.getWindow().getDecorView(), R.id.list, 0).findViewById(R.id.downloading).performClick();
        idle();
        confirm();
        waitFor(() -> rows(main.getWindow().getDecorView(), R.id.list) == 1);
        return main;
    }

    /** tab 1 (已下载) chosen; its first plan once listed (rows of the other tab may linger until the list reloads) */
    private static View downloaded(MainActivity main) {
        click(main, R.id.tab1);
        RecyclerView rv = main.findViewById(R.id.list);
        View[] row = new View[1];
        waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
            row[0] = h == null ? null : h.itemView;
            // A house count of 3 identifies plan 101's row rather than a row left over from tab2.
            return row[0] != null && row[0].findViewById(R.id.houseCount) != null
                    && "3".equals(((TextView) row[0].findViewById(R.id.houseCount)).getText().toString());
        });
        return row[0];
    }

    private static String customerId(String code) {
        // Customers are found by userCode, while the screens take the local id.
        return sql("select id from planUserInfo where userCode=?", code);
    }

    private static PlanUserInfoActivity openCustomer(String id) {
        // PlanUserInfoActivity finds its customer through the "id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanUserInfoActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(PlanUserInfoActivity.class, intent).setup().get();
    }

    // ---- jobs ----

    /** Unknown reader id refused; a known one confirmed, stored in `user`, IndexActivity opens */
    @Test
    public void readerLogin() {
        configure();
        LoginActivityBak login = Robolectric.buildActivity(LoginActivityBak.class).setup().get();
        // An id the server does not know is refused with a message on screen.
        type(login, R.id.name, "9999");
        type(login, R.id.password, "1");
        click(login, R.id.sub);
        waitFor(() -> shows(login, "无此抄表员"));

        type(login, R.id.name, "1001");
        click(login, R.id.sub);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The confirmation shows the reader's name followed by the id in brackets.
        assertTrue(dialogMessage().contains("王抄表(1001)"));
        confirm();
        // The confirmed reader is saved in the user table under the typed id.
        assertEquals("王抄表", sql("select nickname from user where username='1001'"));
        next(login, IndexActivity.class);
    }

    /** the security-check login opens IndexActivity, which takes the meter reader of the user's company (GetName by CorpID) */
    @Test
    public void securityCheckLoginFindsTheReader() {
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "aj01");
        type(login, R.id.password, "123456");
        // scLogin, not sub, starts the security-check login from the same screen.
        click(login, R.id.scLogin);
        assertTrue(waitForNext(login) instanceof IndexActivity);
        // The reader found through the company is stored under username 1.
        waitFor(() -> "示例燃气公司抄表员".equals(sql("select nickname from user where username='1'")));
    }

    /** 抄表 → tabs; a new plan downloaded: plan and customers in SQLite, marked downloaded on the server, listed in tab 1 with counts */
    @Test
    public void downloadNewPlan() throws Exception {
        MainActivity main = downloadPlan();
        assertEquals("2026年12月东区抄表", sql("select planName from plan where planId=101"));
        assertEquals("3", sql("select count(*) from planUserInfo where planId=101 and username='1001'"));
        // The server now reports the plan with IsDownLoad 1.
        assertTrue(post("/ChaoBiaoService.asmx/GetPlan", "cbyId=1001").contains("\"PlanID\":101,\"PlanName\":\"2026年12月东区抄表\",\"CompanyID\":1,\"ChargerID\":1001,\"ChargeBooksName\":\"东区1册,东区2册\",\"PlanStartDate\":\"2026-12-01\",\"TotalRecords\":3,\"IsDownLoad\":1"));

        View plan = downloaded(main);
        assertEquals("2026年12月东区抄表", ((TextView) plan.findViewById(R.id.planName)).getText().toString());
        assertEquals("3", ((TextView) plan.findViewById(R.id.houseCount)).getText().toString());
        // None of the three customers is read yet: 0 processed, 3 not processed.
        assertEquals("0", ((TextView) plan.findViewById(R.id.houseProcessed)).getText().toString());
        assertEquals("3", ((TextView) plan.findViewById(R.id.houseNotProcess)).getText().toString());
    }

    /** 更新 on a downloaded plan downloads its customers again (local readings are replaced) */
    @Test
    public void updateDownloadedPlan() {
        MainActivity main = downloadPlan();
        // Marks DQ0001 as read locally with reading 1060, so the new download can be seen to
        // replace it.
        PlanUserInfoDao.Companion.getInsterce(main).editNumber(customerId("DQ0001"), 1060, "155.0", "2026-12-10 10:00:00", "125.0", "30.0", "0");
        downloaded(main).findViewById(R.id.downloading).performClick();
        idle();
        confirm();
        // the customers are deleted, then downloaded again: wait for both
        waitFor(() -> "0".equals(sql("select count(*) from planUserInfo where isCopied=1"))
                && "3".equals(sql("select count(*) from planUserInfo where planId=101")));
        // The customer's last reading is the server's 1000 again, not the local 1060.
        assertEquals("1000", sql("select lastChargePointer from planUserInfo where userCode='DQ0001'"));
    }

    /** 客户查询 by book, status, name, code and gas code; a row opens the customer */
    @Test
    public void queryCustomers() {
        MainActivity main = downloadPlan();
        click(main, R.id.tab_khxx);
        View page = page(main, KhcxFragment.class);
        Spinner books = page.findViewById(R.id.sfcSpinner);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 3);
        // Entry 1 of the book spinner narrows the search to one customer.
        books.setSelection(1);
        idle();
        page.findViewById(R.id.search).performClick();
        waitFor(() -> rows(page, R.id.recyclerView) == 1);
        assertEquals("张三", ((TextView) row(page, R.id.recyclerView, 0).findViewById(R.id.name)).getText().toString());

        // Entry 2, together with member code DQ0002, also gives one row.
        books.setSelection(2);
        ((TextView) page.findViewById(R.id.memberCode)).setText("DQ0002");
        page.findViewById(R.id.search).performClick();
        waitFor(() -> rows(page, R.id.recyclerView) == 1);
        ((TextView) page.findViewById(R.id.memberCode)).setText("");
        ((TextView) page.findViewById(R.id.gasCode)).setText("M0001");
        ((TextView) page.findViewById(R.id.memberName)).setText("刘一");
        ((Spinner) page.findViewById(R.id.statusSpinner)).setSelection(1);
        idle();
        page.findViewById(R.id.search).performClick();
        // Name, gas code and status 1 together match no customer, so the dataNull view shows.
        waitFor(() -> page.findViewById(R.id.dataNull).getVisibility() == View.VISIBLE);
        ((Spinner) page.findViewById(R.id.statusSpinner)).setSelection(0);
        idle();
        page.findViewById(R.id.search).performClick();
        // Status 0 with the same name and gas code finds the customer.
        waitFor(() -> rows(page, R.id.recyclerView) == 1);
        row(page, R.id.recyclerView, 0).findViewById(R.id.item).performClick();
        PlanUserInfoActivity info = next(main, PlanUserInfoActivity.class);
        assertEquals("刘一", text(info, R.id.memberName));
    }

    /** A plan's customer list (from tab 1): read/unread counts, status filter, sorted by reading order or address */
    @Test
    public void planCustomerList() {
        MainActivity main = downloadPlan();
        // DQ0002 is marked as read, giving one read and two unread customers in the list.
        PlanUserInfoDao.Companion.getInsterce(main).editNumber(customerId("DQ0002"), 2010, "25.0", "2026-12-10 10:00:00", "25.0", "0", "0");
        downloaded(main).findViewById(R.id.item).performClick();
        PlanUserActivity list = next(main, PlanUserActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor(() -> "1".equals(text(list, R.id.copiedCount)));
        assertEquals("2", text(list, R.id.noCopiedCount));
        assertEquals("刘一", ((TextView) row(root, R.id.recyclerView, 0).findViewById(R.id.name)).getText().toString());
        ((Spinner) list.findViewById(R.id.statusSpinner)).setSelection(0);
        ((Spinner) list.findViewById(R.id.sortSpinner)).setSelection(1);
        idle();
        // After the search, the counters and list follow the chosen filter and order: two rows,
        // with the copied count shown as 0.
        click(list, R.id.search);
        waitFor(() -> "0".equals(text(list, R.id.copiedCount)));
        assertEquals(2, rows(root, R.id.recyclerView));
        waitFor(() -> "张三".equals(((TextView) row(root, R.id.recyclerView, 0).findViewById(R.id.name)).getText().toString()));
    }

    /** A reading typed: tiered fee live, saved locally; over 100 m³ asks first; next customer */
    @Test
    public void enterReading() {
        MainActivity main = downloadPlan();
        String id = customerId("DQ0001");
        PlanUserInfoActivity info = openCustomer(id);
        type(info, R.id.gasNumber, "1060");
        // 1060 minus the last reading 1000 (the value the update test checks) gives 60 m³, shown
        // while typing, before any save.
        assertEquals("60", text(info, R.id.dosage));
        assertEquals("155.0", text(info, R.id.gasFee));
        click(info, R.id.save);
        assertEquals("1060", sql("select currentGasPointer from planUserInfo where id=?", id));
        assertEquals("155.0", sql("select fee from planUserInfo where id=?", id));
        // Saving stores the reading and the fee and marks the customer as copied.
        assertEquals("1", sql("select isCopied from planUserInfo where id=?", id));

        type(info, R.id.gasNumber, "1200");
        // 1200 - 1000 = 200 m³, which is over 100, so the save waits for a confirmation and the
        // stored reading stays 1060 until then.
        click(info, R.id.save);
        assertEquals("用气量超过100方", dialogMessage());
        assertEquals("1060", sql("select currentGasPointer from planUserInfo where id=?", id));
        confirm();
        assertEquals("1200", sql("select currentGasPointer from planUserInfo where id=?", id));

        // next opens the following customer and closes this screen.
        click(info, R.id.next);
        assertEquals("陈二", text(next(info, PlanUserInfoActivity.class), R.id.memberName));
        assertTrue(info.isFinishing());
    }

    /** 更新用户信息 takes the customer again from the server (same id, local changes and reading gone) */
    @Test
    public void refreshCustomer() {
        MainActivity main = downloadPlan();
        String id = customerId("DQ0003");
        // Local edits that the refresh must wipe: a phone number, a reading and the copied flag.
        db().execSQL("update planUserInfo set memberPhone='000', currentGasPointer=600, isCopied=1 where id=?", new Object[]{id});
        PlanUserInfoActivity info = openCustomer(id);
        assertEquals("000", text(info, R.id.memberPhone));
        click(info, R.id.toolbarMenu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.updateMember).performClick();
        idle();
        confirm();
        // The phone comes back from the server, and the reading and copied flag are cleared.
        waitFor(() -> "13900000003".equals(text(info, R.id.memberPhone)));
        assertEquals("0", sql("select isCopied from planUserInfo where id=?", id));
        assertEquals("", text(info, R.id.gasNumber));
    }

    /** 数据处理: the saved readings selected and uploaded; kept on the server, rows marked uploaded */
    @Test
    public void uploadReadings() throws Exception {
        MainActivity main = downloadPlan();
        String id = customerId("DQ0001");
        PlanUserInfoDao.Companion.getInsterce(main).editNumber(id, 1060, "155.0", "2026-12-10 10:00:00", "125.0", "30.0", "0");
        click(main, R.id.tab_sjcl);
        View page = page(main, SjclFragment.class);
        // one search at a time: a search that ends after 全选 clears the selection
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.search).performClick();
        waitFor(() -> rows(page, R.id.recyclerView) == 1 && !ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.selAll).performClick();
        page.findViewById(R.id.upload).performClick();
        // Status 1 marks an uploaded row.
        waitFor(() -> "1".equals(sql("select status from planUserInfo where id=?", id)));
        // The server's customer record for plan 101 now has 1060 as the last reading.
        assertTrue(post("/ChaoBiaoService.asmx/GetGasUserInfo", "planId=101").contains("\"LastChargePointer\":1060"));
        page.findViewById(R.id.search).performClick();
        // Uploaded rows no longer match the search.
        waitFor(() -> rows(page, R.id.recyclerView) == 0);
    }

    // ---- the fee tiers the money rests on (PlanUserInfoActivity.compute) ----

    /** a customer with the tariff 2.5 / 3.0 / 3.75 up to 300 / 600 m³ a year, 250 m³ used so far, last reading 1000 */
    private static PlanUserInfoActivity customer(int ladder) {
        PlanUserInfoVo vo = new PlanUserInfoVo();
        vo.setUserCode("T1");
        vo.setLastChargePointer(1000);
        vo.setGasPurchaseCount(250);
        vo.setPrice(2.5);
        vo.setFee1("2.5");
        vo.setLimited1("300");
        vo.setFee2("3.0");
        vo.setLimited2("600");
        vo.setFee3("3.75");
        // Ladder 1 applies the tiers; ladder 0 charges everything at the first price.
        vo.setLadder(ladder);
        vo.setRdql("0");
        vo.setRdqlRemaining("0");
        // grandTotal1 of 250 is the use so far in tier 1, which leaves 300 - 250 = 50 m³ there.
        vo.setGrandTotal1("250");
        vo.setGrandTotal2("0");
        vo.setGrandTotal3("0");
        vo.setChaoBiaoOrder(1);
        // Stored under id t1 for reader 1001, then opened through the same screen as real
        // customers.
        PlanUserInfoDao.Companion.getInsterce(RuntimeEnvironment.getApplication()).add("t1", 1, "1001", vo);
        return openCustomer("t1");
    }

    /** reading typed -> used1, used2, used3, gasFee */
    private static String fee(PlanUserInfoActivity a, int reading) {
        type(a, R.id.gasNumber, String.valueOf(reading));
        // The fields are read right after typing, so they show the live computation before any
        // save.
        return text(a, R.id.used1) + " " + text(a, R.id.used2) + " " + text(a, R.id.used3) + " " + text(a, R.id.gasFee);
    }

    @Test
    public void firstTierUpToItsLimit() {
        PlanUserInfoActivity a = customer(1);
        // 1050 - 1000 = 50 m³, all within tier 1: 50 × 2.5 = 125.0.
        assertEquals("50 0 0 125.0", fee(a, 1050));
        // 51 m³: 50 at 2.5 plus 1 at 3.0 = 128.0.
        assertEquals("50 1 0 128.0", fee(a, 1051));
    }

    @Test
    public void secondTierUpToItsLimit() {
        PlanUserInfoActivity a = customer(1);
        // 350 m³: 50 at 2.5 = 125, then 300 at 3.0 = 900 up to the 600 limit, 1025.0 in all.
        assertEquals("50 300 0 1025.0", fee(a, 1350));
        // The next m³ falls into tier 3: 1025 + 3.75 = 1028.75.
        assertEquals("50 300 1 1028.75", fee(a, 1351));
    }

    @Test
    public void withoutTiersAllAtTheFirstPrice() {
        // Ladder 0: 400 m³ × 2.5 = 1000.0, with nothing in tiers 2 and 3.
        assertEquals("400 0 0 1000.0", fee(customer(0), 1400));
    }
}
