/*
 * Drives the meter-control screens reached from Home under Robolectric. Each test logs in as the
 * repair user and opens UserControlsActivity through one Home control. It then queries a meter or
 * customer number and checks the shown fields, list rows, toasts and dialogs. open, query and
 * confirm share one pattern: make a state not ready, trigger the action, then wait until the
 * screen makes it ready again. That way each assertion reads the refreshed data and not what was
 * already on screen.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.repair.activity.HomeActivity;
import com.pelsara.repair.activity.order.UserControlsActivity;
import com.pelsara.repair.activity.order.UserRecordsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** IoT-meter controls from Home: instructions, blacklist, customer query, pay and report-back records */
public class OrderJobsTest extends AppTest {

    /** repair login, then the Home control opening UserControlsActivity, its area (and factory) lists loaded */
    private UserControlsActivity open(int control) {
        Activity home = loginRepair("wx01", "123456");
        assertTrue(home instanceof HomeActivity);
        click(home, control);
        UserControlsActivity a = next(home, UserControlsActivity.class);
        // The customer-query control (ll_yhcx) waits on the area spinner and every other control
        // on the factory spinner. Either way, nothing is typed until that list has at least one
        // entry.
        Spinner list = a.findViewById(control == R.id.ll_yhcx ? R.id.sp_area : R.id.factory);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The extra idle() lets work queued by the list's arrival run before the caller starts
        // typing.
        idle();
        return a;
    }

    /** meter number typed, 查询 clicked, the customer shown */
    private static void query(UserControlsActivity a, int field, String number) {
        View main = a.findViewById(R.id.ll_main);
        // Hiding ll_main first gives the wait below something to detect. On a second query, as in
        // the M1002 then M1001 test, the panel is already visible. Without this, the wait would
        // pass at once and the assertions could read the previous customer.
        main.setVisibility(View.GONE);
        type(a, field, number);
        click(a, R.id.ll_refresh);
        waitFor(() -> main.getVisibility() == View.VISIBLE);
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** confirms the latest 温馨提示 dialog and waits for the screen's re-query */
    private static void confirm(UserControlsActivity a) {
        // Takes the latest dialog, so it must be called only after the action that opened the
        // confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        View main = a.findViewById(R.id.ll_main);
        // Same reset as in query: pressing btn_sure must lead to a re-query that shows ll_main
        // again before the method returns.
        main.setVisibility(View.GONE);
        d.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> main.getVisibility() == View.VISIBLE);
    }

    private static int rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // A list with no adapter yet counts as zero rows, so callers can poll this before the list
        // is filled.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void meterInstructionsShowCustomerBalanceAndRecords() {
        UserControlsActivity a = open(R.id.ll_zlkz);
        assertEquals("指令管理", text(a, R.id.tv_title));
        query(a, R.id.memberNo, "M1002");
        // M1002 is queried before M1001, so the later assertions also show that a second query
        // replaces the first one's fields.
        assertEquals("-35.2", text(a, R.id.tv_ey));
        query(a, R.id.memberNo, "M1001");
        assertEquals("王一", text(a, R.id.tv_UserName));
        assertEquals("120.5", text(a, R.id.tv_ey));
        // A positive balance is drawn in black. The negative balance in the customer-query test
        // must be red.
        assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.tv_ey)).getCurrentTextColor()); // not the debt's red
        assertEquals("2", text(a, R.id.num));
        assertEquals(2, rows(a));
        assertTrue(shows(a, "下发但未成功"));
    }

    @Test
    public void issuingAnInstructionAddsAPendingRecord() {
        UserControlsActivity a = open(R.id.ll_zlgl);
        query(a, R.id.memberNo, "M1001");
        click(a, R.id.btn_order);
        confirm(a);
        // M1001 showed 2 records before, so one issued instruction raises the count to 3.
        assertEquals("3", text(a, R.id.num));
        assertTrue(shows(a, "待下发"));
    }

    @Test
    public void atMostThreePendingInstructions() {
        UserControlsActivity a = open(R.id.ll_zlkz);
        query(a, R.id.memberNo, "M1002");
        // The dialog is recorded before the click, so the equality check afterwards shows that no
        // confirmation dialog opened when the limit toast appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.btn_order);
        assertEquals("待下发的指令不能大于3次！", latestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cumulativeGasInstructionNeedsTheMeterReading() {
        UserControlsActivity a = open(R.id.ll_zlkz);
        query(a, R.id.memberNo, "M1001");
        ((Spinner) a.findViewById(R.id.sp_InstructDLL)).setSelection(2);
        idle();
        // Spinner position 2 is the instruction type that reveals the meter-reading row. The first
        // btn_order click must be refused while BiaoDiPointer is still empty.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_biaoDi).getVisibility());
        click(a, R.id.btn_order);
        assertEquals("请填写本次表底数！", latestToast());
        type(a, R.id.BiaoDiPointer, "1252.6");
        click(a, R.id.btn_order);
        confirm(a);
        assertEquals("3", text(a, R.id.num));
        assertTrue(shows(a, "设置累计气量值"));
    }

    @Test
    public void cancelThenResendAnInstruction() {
        UserControlsActivity a = open(R.id.ll_zlkz);
        query(a, R.id.memberNo, "M1002");
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // Presses the cancel button on the first record and accepts its confirmation.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_chexiao).performClick();
        confirm(a);
        idle();
        // The row is fetched again after the re-query, because rebinding may give position 0 a
        // different view holder.
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已撤销", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.findViewById(R.id.btn_chongfa).performClick();
        confirm(a);
        idle();
        row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("待下发", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void blacklistAddAndRemoveWithReason() {
        UserControlsActivity a = open(R.id.ll_blackList);
        assertEquals("物联网表黑名单", text(a, R.id.tv_title));
        query(a, R.id.memberNo, "M1001");
        assertEquals("正常", text(a, R.id.tv_meterState));
        // A blacklist request without a reason is refused with a toast before any dialog opens.
        click(a, R.id.btn_addBlack);
        assertEquals("请填写加入黑名单原因！", latestToast());
        type(a, R.id.et_memo, "拒绝安检");
        click(a, R.id.btn_addBlack);
        confirm(a);
        assertEquals("黑名单", text(a, R.id.tv_meterState));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delBlack).getVisibility());
        assertTrue(shows(a, "拒绝安检"));
        // Removing from the blacklist also takes a reason in the same memo field.
        type(a, R.id.et_memo, "已整改");
        click(a, R.id.btn_delBlack);
        confirm(a);
        assertEquals("正常", text(a, R.id.tv_meterState));
        assertEquals("2", text(a, R.id.num));
    }

    @Test
    public void customerQueryByCustomerNumber() {
        UserControlsActivity a = open(R.id.ll_yhcx);
        assertEquals("客户查询", text(a, R.id.tv_title));
        // The customer query reads the userNo field, not memberNo.
        query(a, R.id.userNo, "U0002");
        assertEquals("赵二", text(a, R.id.tv_UserName));
        assertEquals("物联网表", text(a, R.id.tv_MeterType));
        assertEquals("-35.2", text(a, R.id.tv_ey));
        // A negative balance (-35.2) is drawn in red.
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tv_ey)).getCurrentTextColor());
    }

    @Test
    public void payAndReportBackRecords() {
        UserControlsActivity a = open(R.id.ll_yhcx);
        query(a, R.id.userNo, "U0001");
        // tv_jf and tv_hc on the same screen each start a separate UserRecordsActivity, picked up
        // through next(a, …).
        click(a, R.id.tv_jf);
        UserRecordsActivity pay = next(a, UserRecordsActivity.class);
        // Records load after the screen opens, so the test waits for rows before checking their
        // count.
        waitFor(() -> rows(pay) > 0);
        assertEquals(2, rows(pay));
        assertTrue(shows(pay, "100.0元"));
        click(a, R.id.tv_hc);
        UserRecordsActivity hc = next(a, UserRecordsActivity.class);
        waitFor(() -> rows(hc) > 0);
        assertEquals("回传记录", text(hc, R.id.tv_title));
        assertTrue(shows(hc, "1252.6"));
    }
}
