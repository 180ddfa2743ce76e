/*
 * Robolectric tests of the security-check member form. They cover readings, registering a member,
 * signature, photos and voice, hazard content, gas deviation, corrections sent to the server,
 * history, upload, drafts with GPS, repeat checks and notice printing. The @Before method logs the
 * checker in and puts two plans and three members into SQLite through the DAOs, each keyed by
 * check type as well as id. Tests open a member with open(), drive it through typed fields, clicks
 * and AlertDialog buttons, then read the saved row back with row() or query the local stub server
 * over HTTP. Results of activities started for result are handed back by hand with receiveResult,
 * and printing is observed through the jobs GpPrintService records.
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
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gprinter.service.GpPrintService;
import com.pelsara.repair.activity.MyApplication;
import com.pelsara.repair.activity.bean.CompanyBean;
import com.pelsara.repair.activity.print.PrinterConnectDialogNew;
import com.pelsara.repair.activity.sc.ScCenterActivity;
import com.pelsara.repair.activity.sc.ScMemberDetailActivity;
import com.pelsara.repair.activity.sc.ScMemberDetailNewActivity;
import com.pelsara.repair.activity.sc.ScSignatureActivity;
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity;
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailDangerActivity;
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberQueryActivity;
import com.pelsara.repair.core.util.SystemConst;
import com.pelsara.repair.db.DbHelper;
import com.pelsara.repair.db.dao.ScPlanDao;
import com.pelsara.repair.db.dao.ScPlanUserInfoDao;
import com.pelsara.repair.db.entiey.ScPlan;
import com.pelsara.repair.db.entiey.ScPlanUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The security-check member form (ScMemberDetailNewActivity / ScMemberDetailActivity) and printing.
 * The printing tests need Surefire's system property robolectric.bindRealServices=true, so that MyApplication's
 * bindService() reaches the service the manifest declares (the Gprinter stand-in GpPrintService).
 */
public class MemberCheckJobsTest extends AppTest {
    /**
     * The Robolectric application, set before each test and used as the context for intents, DAOs,
     * files and popup lookups.
     */
    private Application app;

    /** the checker aj01 logged in, the company's check results and plan 101 (cycle) / 401 (recheck) downloaded */
    @Before
    public void downloadedMembers() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that location, recording, storage and the camera can be used by the
        // form without a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        configure();
        // Reset before each test; the no-printer test asserts that printedJobs() is still empty
        // after its failed print.
        GpPrintService.reset();
        checker(app);
        // Plan 101 has check type 2 and cycle 12; plan 401 has check type 0 and cycle 0. The check
        // type is passed to add() and later to load(), so the same id can exist once per type.
        plan(101, 2, 12);
        plan(401, 0, 0);
        // m1 and m2 are rows 1 and 2 of plan 101, so saving m1 moves the form on to m2. r1 is the
        // same user U1002 in plan 401, for the repeat-check test.
        member("m1", 101, 2, "U1001", "张三", "M0001", 1);
        member("m2", 101, 2, "U1002", "李四", "M0002", 2);
        member("r1", 401, 0, "U1002", "李四", "M0002", 1);
    }

    /**
     * Stores the plan under id "p" + planId, in the village every member uses, with company 1, the
     * given cycle and yplanId 0.
     */
    private void plan(int planId, int checkType, int cycleId) {
        ScPlan p = new ScPlan();
        p.setId("p" + planId);
        p.setPlanId(planId);
        p.setVillageName("幸福小区");
        p.setCorpId(1);
        p.setCycleId(cycleId);
        p.setYplanId(0);
        ScPlanDao.Companion.getInsterce(app).add(p, checkType);
    }

    /**
     * Stores one member under the plan and check type. row picks the address and phone suffix: row
     * 1 gives an address ending in -101 and a phone ending in 01. Total bought 820 and last charge
     * pointer 760 are the numbers the deviation arithmetic in the tests starts from.
     */
    private void member(String id, int planId, int checkType, String userId, String name, String meter, int row) {
        ScPlanUserInfo u = new ScPlanUserInfo();
        u.setId(id);
        u.setUserId(userId);
        u.setUserName(name);
        u.setAddress("幸福小区-1栋-1单元-10" + row);
        u.setAjaddress(u.getAddress());
        u.setMobilePhone("1390000000" + row);
        u.setTotalBuyGas("820");
        u.setLastChargePointer("760");
        u.setMeterNumber(meter);
        u.setMeterType(1);
        u.setVillageName("幸福小区");
        u.setVillageId(1);
        u.setPlanId(planId);
        u.setRownumber(row);
        u.setFactoryName("金卡");
        u.setBiaoxiang("左");
        u.setDataUpdate(0);
        ScPlanUserInfoDao.Companion.getInsterce(app).add(u, checkType);
    }

    // ------------------------------------------------------------------ helpers

    private ScPlanUserInfo row(String id, int checkType) {
        // Reads the stored row back by id and check type, so assertions see what the form saved
        // rather than what it shows.
        return ScPlanUserInfoDao.Companion.getInsterce(app).load(id, checkType);
    }

    private ScMemberDetailNewActivity open(String id, int checkType) {
        // The form finds its member through the "id" and "checkType" extras.
        Intent i = new Intent(app, ScMemberDetailNewActivity.class).putExtra("id", id).putExtra("checkType", checkType);
        ScMemberDetailNewActivity a = Robolectric.buildActivity(ScMemberDetailNewActivity.class, i).setup().get();
        // Runs work posted during setup before the test reads any view.
        idle();
        return a;
    }

    /** the readings a normal check needs: 820 bought - (800 + 15) = 5, inside the ±10 tolerance */
    private static void readings(Activity a, String pointer, String ic) {
        type(a, R.id.lastChargePointer, pointer);
        type(a, R.id.icAllowance, ic);
        type(a, R.id.receptionist, "张三");
    }

    /** the latest dialog has this title; its positive button is pressed */
    private static void confirm(String title) {
        // Fails if no dialog has been shown or if the latest one has another title, so a missing
        // or reordered dialog stops the test here.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive action may post more work, such as the next dialog, and that work is run
        // before returning.
        idle();
    }

    /** a result delivered to `a` for the activity it started for result last */
    private static Intent startedForResult(Activity a) {
        // peek leaves the request in the shadow's queue, so next() can still build the started
        // activity afterwards.
        Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
        return i;
    }

    private File picture(String name) throws Exception {
        // Writes a real 64 by 48 JPEG into the app's files directory; the saved meter photo is a
        // separate watermarked file made from it.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** the camera answered with a picture for the ImageSelector request `a` made last */
    private void takePhoto(Activity a, String name) throws Exception {
        // Takes and removes the latest request started for result. It answers the way the image
        // selector does: RESULT_OK with a one-element "select_result" list holding the file path.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(name).getAbsolutePath());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        idle();
    }

    private String server(String pathAndQuery) throws Exception {
        // A GET against the stub server on the local port, used to see what the app uploaded.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openConnection();
        // With the \A delimiter, next() returns the whole body as one token; an empty body gives
        // "" through hasNext().
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private String serverPost(String path, String form) throws Exception {
        // A form POST in the app's own format, used to put another device's upload on the server
        // first.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written as UTF-8, so callers must URL-encode any Chinese text inside it.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ the check form

    /** Readings, equipment, receptionist/relation, memo; save validates, stores and moves to the next member */
    @Test
    public void fillInCheckSavesAndMovesToNextUncheckedMember() {
        ScMemberDetailNewActivity a = open("m1", 2);
        assertEquals("张三", text(a, R.id.userName));
        // Saving with nothing typed stops at the first rule: the meter reading is empty.
        click(a, R.id.save);
        assertEquals("本次表数不允许为空", ShadowToast.getTextOfLatestToast());
        // A lone "." passes the empty check but not the greater-than-zero check.
        readings(a, ".", "15");
        click(a, R.id.save);
        assertEquals("本次表数必须大于0", ShadowToast.getTextOfLatestToast());

        // These readings leave a deviation inside the tolerance, which is why getMatter() is 0
        // below.
        readings(a, "800", "15");
        type(a, R.id.memo, "阀门正常");
        ((CheckBox) a.findViewById(R.id.rqzCheckBox)).setChecked(true);
        ((android.widget.Spinner) a.findViewById(R.id.relation)).setSelection(2);
        click(a, R.id.save);
        confirm("是否需要保存?");

        // Status 1 together with plan status 正常 marks the member as checked.
        ScPlanUserInfo saved = row("m1", 2);
        assertEquals(1, saved.getStatus());
        assertEquals("正常", saved.getPlanStatus());
        assertEquals("800", saved.getLastChargePointer());
        assertEquals("亲属", saved.getRelationship());
        assertEquals("阀门正常", saved.getMemo());
        assertEquals(Integer.valueOf(1), saved.getGasEquipRql());
        assertEquals(Integer.valueOf(0), saved.getMatter());

        // After the save, the form starts itself for the next member, row 2 of the plan.
        ScMemberDetailNewActivity next = next(a, ScMemberDetailNewActivity.class);
        assertEquals("李四", text(next, R.id.userName));
        // On the second member, prev gives the top-of-list toast.
        click(next, R.id.prev);
        assertEquals("已经到顶，没有上一个了", ShadowToast.getTextOfLatestToast());

        ((android.widget.Spinner) next.findViewById(R.id.status)).setSelection(3); // 拒绝安检入户: no readings asked
        // With the refusal status, the save asks for no readings; the IC field is emptied and
        // getYl() comes out as 0.
        type(next, R.id.icAllowance, "");
        click(next, R.id.save);
        confirm("是否需要保存?");
        assertEquals("拒绝安检入户", row("m2", 2).getPlanStatus());
        assertEquals(Double.valueOf(0), row("m2", 2).getYl());
    }

    /** The register form (Old, id "-1") checks the address format and stores the new member */
    @Test
    public void registerNewMember() {
        // Id "-1" opens the old form empty, for a new member instead of a stored one.
        Intent i = new Intent(app, ScMemberDetailActivity.class).putExtra("id", "-1");
        ScMemberDetailActivity a = Robolectric.buildActivity(ScMemberDetailActivity.class, i).setup().get();
        type(a, R.id.userName, "钱九");
        type(a, R.id.address, "幸福小区2栋");
        type(a, R.id.phone, "13700000009");
        type(a, R.id.meterNumber, "M0099");
        readings(a, "10", "5");
        // The address is checked only after the save is confirmed. A value without the
        // dash-separated village-building-unit-room shape is refused, and the screen stays open.
        click(a, R.id.save);
        confirm("是否需要保存?");
        assertEquals("地址格式错误!", latestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.address, "幸福小区-2栋-1单元-201");
        click(a, R.id.save);
        confirm("是否需要保存?");
        assertTrue(a.isFinishing());
        // The new member is looked up by name in scPlanUserInfo, because the test knows no id for
        // it.
        try (Cursor c = DbHelper.Companion.getInsterce(app).getReadableDatabase().rawQuery(
                "select address, mobilePhone, meterNumber from scPlanUserInfo where userName=?", new String[]{"钱九"})) {
            assertTrue(c.moveToNext());
            assertEquals("幸福小区-2栋-1单元-201", c.getString(0));
            assertEquals("13700000009", c.getString(1));
            assertEquals("M0099", c.getString(2));
        }
    }

    /** Signature on ScSignatureActivity, a watermarked meter photo, a site photo and a voice note, saved */
    @Test
    public void signaturePhotosAndVoiceAreKeptWithTheCheck() throws Exception {
        ScMemberDetailNewActivity a = open("m1", 2);
        click(a, R.id.tv_sign);
        // The request is peeked before next() builds the signature screen, because its result must
        // later be routed back to the form.
        Intent signRequest = startedForResult(a);
        ScSignatureActivity sign = next(a, ScSignatureActivity.class);
        View pad = sign.findViewById(R.id.sign);
        long t = SystemClock.uptimeMillis();
        // One stroke (down, move, up) so that the pad has something drawn when writeFinish is
        // pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        click(sign, R.id.writeFinish);
        assertTrue(sign.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so the signature
        // screen's result code and intent are passed to the form by hand.
        shadowOf(a).receiveResult(signRequest, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_sign).getVisibility());

        click(a, R.id.camera);
        takePhoto(a, "meter.jpg");
        ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_photo_aj)).measure(0, 0);
        a.findViewById(R.id.rv_photo_aj).layout(0, 0, 1000, 200);
        View plus = ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_photo_aj)).getChildAt(0);
        plus.performClick();
        idle();
        takePhoto(a, "site.jpg");

        click(a, R.id.tv_audio);
        // Only the first four characters of the label are compared while recording, because more
        // text follows them.
        assertEquals("停止录音", text(a, R.id.tv_audio).substring(0, 4));
        click(a, R.id.tv_audio);
        assertEquals("开始录音", text(a, R.id.tv_audio));

        readings(a, "800", "15");
        click(a, R.id.save);
        confirm("是否需要保存?");
        ScPlanUserInfo saved = row("m1", 2);
        assertTrue(new File(saved.getAutograph()).exists());
        assertTrue(new File(saved.getMeterPhoto()).exists());
        assertFalse(saved.getMeterPhoto().endsWith("meter.jpg"));   // the watermarked copy
        // getImgs() holds the site photos joined by commas; only site.jpg was added through the
        // list, so there is one entry.
        assertEquals(1, saved.getImgs().split(",").length);
        assertTrue(saved.getVoicePath().endsWith(".m4a"));
    }

    /** "隐患" needs the readings, opens the danger screen (contents from the server) and takes its choice */
    @Test
    public void hazardResultOpensDangerScreenAndKeepsTheChosenContent() {
        ScMemberDetailNewActivity a = open("m1", 2);
        click(a, R.id.selStatus);
        // Item 1 of the status list is the hazard result; without readings it only shows the
        // empty-reading toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("本次表数不允许为空", ShadowToast.getTextOfLatestToast());

        readings(a, "800", "15");
        click(a, R.id.selStatus);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // Peeked before next() so that the danger screen's answer can be delivered to the form
        // later.
        Intent request = startedForResult(a);
        ScFocusMemberDetailDangerActivity danger = next(a, ScFocusMemberDetailDangerActivity.class);
        // Waits for the hazard levels that the danger screen loads from the server.
        waitFor(() -> shows(danger, "一级隐患"));

        // Result code 1, with danger_content as comma-separated name|handling pairs and
        // danger_other as free text.
        shadowOf(a).receiveResult(request, 1, new Intent().putExtra("danger_content", "燃气软管老化|自行整改,燃气表漏气|上门整改")
                .putExtra("danger_other", "杂物堆放"));
        idle();
        // The form shows only the names, joined by commas, followed by ";" and the other text. The
        // stored content keeps the pairs exactly as given.
        assertEquals("燃气软管老化,燃气表漏气;杂物堆放", text(a, R.id.dangerText));
        click(a, R.id.save);
        confirm("是否需要保存?");
        ScPlanUserInfo saved = row("m1", 2);
        assertEquals("隐患", saved.getPlanStatus());
        assertEquals("燃气软管老化|自行整改,燃气表漏气|上门整改", saved.getDangerContent());
    }

    /** A gas deviation beyond ±10 is shown, asks for a confirmation and marks the record */
    @Test
    public void gasDeviationAsksForConfirmationAndSetsTheMatter() {
        ScMemberDetailNewActivity a = open("m1", 2);
        // 820 - (700.1 + 10) = 109.9, beyond the ±10 tolerance.
        readings(a, "700.1", "10");
        click(a, R.id.errorBtn);
        assertEquals("109.9", text(a, R.id.errorVal)); // not cut to 109.89
        readings(a, "700", "10");
        click(a, R.id.errorBtn);
        // 820 - (700 + 10) = 110, shown with one decimal place.
        assertEquals("110.0", text(a, R.id.errorVal));
        click(a, R.id.save);
        confirm("是否需要保存?");
        // Saving with a deviation beyond tolerance first stores matter 1, then asks whether the
        // entry is wrong.
        assertEquals(Integer.valueOf(1), row("m1", 2).getMatter());
        confirm("数据异常，是否录入有误?");
        // Confirming that question sets matter back to 0 and keeps the deviation of 110 in wcz.
        // The ternary turns a null wcz into a failed comparison instead of an exception.
        assertEquals(Integer.valueOf(0), row("m1", 2).getMatter());
        assertEquals(Integer.valueOf(-110), row("m1", 2).getWcz() == null ? null : -row("m1", 2).getWcz());
    }

    /** Phone; phone and address; meter number and box side: on the server and in SQLite */
    @Test
    public void correctPhoneAddressAndMeter() throws Exception {
        ScMemberDetailNewActivity a = open("m1", 2);
        type(a, R.id.phone, "13811112222");
        // update sends the phone to the server; the local row changes later, hence the wait.
        click(a, R.id.update);
        waitFor(() -> "13811112222".equals(row("m1", 2).getMobilePhone()));
        // The server's members of plan 101 with status 2 must now carry the new phone.
        assertTrue(server("/ServiceBusiness.asmx/GetPlanUserInfo?planID=101&planStatus=2").contains("\"MobilePhone\":\"13811112222\""));

        click(a, R.id.more);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // The more menu is a PopupWindow, and each pick opens another popup, which then becomes
        // the latest one.
        menu.getContentView().findViewById(R.id.editBiaohao).performClick();
        PopupWindow meter = shadowOf(app).getLatestPopupWindow();
        ((EditText) meter.getContentView().findViewById(R.id.meterNum)).setText("M0101");
        // The you button sets the meter box side, after which the row reads 右.
        meter.getContentView().findViewById(R.id.you).performClick();
        meter.getContentView().findViewById(R.id.ok).performClick();
        waitFor(() -> "M0101".equals(row("m1", 2).getMeterNumber()));
        assertEquals("右", row("m1", 2).getBiaoxiang());
        assertTrue(server("/ServiceBusiness.asmx/GetPlanUserInfo?planID=101&planStatus=2").contains("\"MeterNumber\":\"M0101\""));

        click(a, R.id.more);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.edit).performClick();
        View edit = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) edit.findViewById(R.id.mobilePhone)).setText("13833334444");
        ((EditText) edit.findViewById(R.id.address)).setText("幸福小区-1栋-2单元-202");
        edit.findViewById(R.id.ok).performClick();
        // Phone and address are sent together from the edit popup, and both land in SQLite and on
        // the server.
        waitFor(() -> "幸福小区-1栋-2单元-202".equals(row("m1", 2).getAddress()));
        assertEquals("13833334444", row("m1", 2).getMobilePhone());
        String users = server("/ServiceBusiness.asmx/GetPlanUserInfo?planID=101&planStatus=2");
        assertTrue(users.contains("\"Address\":\"幸福小区-1栋-2单元-202\""));
    }

    /** The check history from GetOneCheckInfo */
    @Test
    public void checkHistoryListsTheMembersChecks() {
        ScMemberDetailNewActivity a = open("m1", 2);
        click(a, R.id.ajRecord);
        ScCycleMemberDetailHistoryActivity history = next(a, ScCycleMemberDetailHistoryActivity.class);
        // The entries come from GetOneCheckInfo on the server and load after the screen has
        // opened.
        waitFor(() -> shows(history, "燃气软管老化,灶台下堆放杂物"));
        assertEquals(View.GONE, history.findViewById(R.id.tv_empty_data).getVisibility());
        // Passes if either the recheck status or the check time appears in the list.
        assertTrue(shows(history, "复检已整改") || shows(history, "2025-11-20 15:00:00"));
    }

    /** Save and upload: the server holds the record (with the photo), the row is marked uploaded */
    @Test
    public void saveAndUploadMarksTheRowUploaded() throws Exception {
        // Before the test, the server has no check of U1001 in plan 101 with type 2.
        assertEquals("false", server("/ServiceBusiness.asmx/GetIsSafeCheck?userID=U1001&safePlanID=101&checkType=2"));
        ScMemberDetailNewActivity a = open("m1", 2);
        click(a, R.id.camera);
        takePhoto(a, "meter.jpg");
        readings(a, "800", "15");
        click(a, R.id.update_data);
        confirm("是否需要保存?");
        // update_data saves locally first, then asks about the upload in a second dialog.
        confirm("本地保存成功是否要上传数据?");
        // dataUpdate 1 marks the row as uploaded once the upload has answered.
        waitFor(() -> Integer.valueOf(1).equals(row("m1", 2).getDataUpdate()));
        assertEquals("true", server("/ServiceBusiness.asmx/GetIsSafeCheck?userID=U1001&safePlanID=101&checkType=2"));
        String history = server("/ServiceBusiness.asmx/GetOneCheckInfo?userID=U1001&safePlanID=101");
        assertTrue(history.contains("\"ThisMeterPointer\":\"800\""));
        // The uploaded record includes the meter photo field.
        assertTrue(history.contains("\"MeterPhoto\""));
    }

    /** A draft kept on back and restored; the GPS fix saved with the check */
    @Test
    public void draftIsKeptAndGpsSavedWithTheCheck() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS location is simulated before the form opens, so it is already there while the
        // member is being checked.
        shadowOf(lm).simulateLocation(fix);

        ScMemberDetailNewActivity a = open("m1", 2);
        type(a, R.id.lastChargePointer, "801");
        type(a, R.id.memo, "未完成");
        // Back with unsaved input keeps a draft and closes the form.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        ScMemberDetailNewActivity again = open("m1", 2);
        // Reopening the same member restores the draft fields.
        assertEquals("801", text(again, R.id.lastChargePointer));
        assertEquals("未完成", text(again, R.id.memo));
        readings(again, "800", "15");
        click(again, R.id.save);
        confirm("是否需要保存?");
        // The location is saved as text together with the check.
        assertEquals("31.2304", row("m1", 2).getLatitudeMemo());
        assertEquals("121.4737", row("m1", 2).getLongitudeMemo());
    }

    /** A member another device already checked asks before a repeat check (GetIsSafeCheck) */
    @Test
    public void alreadyCheckedMemberAsksBeforeARepeatCheck() throws Exception {
        // another device already uploaded the recheck of U1002 in plan 401
        serverPost("/ServiceBusiness.asmx/AddCheckDetailInfo", "info=" + java.net.URLEncoder.encode(
                "[{\"userid\":\"U1002\",\"PlanDetialID\":401,\"checkType\":0,\"SafeStateName\":\"正常\"}]", "UTF-8"));
        // The recheck member list of plan 401, whose only member, and so row 0, is r1.
        Intent q = new Intent(app, ScRecheckMemberQueryActivity.class).putExtra("planId", 401).putExtra("villageName", "幸福小区");
        ScRecheckMemberQueryActivity query = Robolectric.buildActivity(ScRecheckMemberQueryActivity.class, q).setup().get();
        androidx.recyclerview.widget.RecyclerView list = query.findViewById(R.id.recyclerView);
        // Laid out by hand so that row 0 exists to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.item).performClick();
        // The click asks the server through GetIsSafeCheck, and the question only appears once
        // that answer arrives.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该户已安检，是否重复安检?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(1, row("r1", 0).getStatus());
    }

    // ------------------------------------------------------------------ printing

    /** printing is offered by a company whose configuration says so (CompanyFactory type 0) */
    private void printingCompany() {
        SystemConst.getInstance().saveCompanyConfig(new CompanyBean("示例公司甲", true, null, null));
    }

    /** the text of the jobs the printer received from the n-th on (screens of earlier tests may still listen) */
    private static String printed(int from) {
        StringBuilder sb = new StringBuilder();
        // Jobs are raw bytes in GB2312, so decoding them with that charset makes the Chinese text
        // searchable. from skips the jobs printed earlier in the test.
        for (byte[] job : GpPrintService.printedJobs().subList(from, GpPrintService.printedJobs().size())) {
            sb.append(new String(job, Charset.forName("GB2312")));
        }
        return sb.toString();
    }

    /** The printer settings show the connection state of the Gprinter ports */
    @Test
    public void printerConnectScreenShowsThePortStates() {
        // Port 0 reports connected; the dialog numbers ports from 1, so 打印机1 shows as connected
        // and 打印机2 does not.
        GpPrintService.setConnectState(0, GpPrintService.CONNECT_STATE_CONNECTED);
        // Waits until MyApplication holds the bound print service, which the screens ask for port
        // states and jobs.
        waitFor(() -> MyApplication.getInstance().getMGpService() != null);
        ScCenterActivity center = Robolectric.buildActivity(ScCenterActivity.class).setup().get();
        click(center, R.id.bluetoothSetting);
        PrinterConnectDialogNew dialog = next(center, PrinterConnectDialogNew.class);
        assertTrue(shows(dialog, "打印机1：已连接"));
        assertTrue(shows(dialog, "打印机2：未连接"));
    }

    /** The three notices reach the printer with the member's data from the form */
    @Test
    public void printsTheThreeNoticesWithTheMembersData() throws Exception {
        printingCompany();
        GpPrintService.setConnectState(0, GpPrintService.CONNECT_STATE_CONNECTED);
        waitFor(() -> MyApplication.getInstance().getMGpService() != null);
        ScMemberDetailNewActivity a = open("m1", 2);
        readings(a, "800", "15");
        click(a, R.id.save);
        // With printing on, a normal result is offered the 安检情况 notice before the save question.
        confirm("是否要打印“安检情况”通知单”?");
        assertTrue(printed(0).contains("“安检情况”通知单"));
        assertTrue(printed(0).contains("张三幸福小区-1栋-1单元-101"));
        assertTrue(printed(0).contains("表号：M0001"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();  // not saved yet
        click(a, R.id.selStatus);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // A hazard result is handed to the form in the same shape the danger screen returns.
        shadowOf(a).receiveResult(startedForResult(a), 1, new Intent().putExtra("danger_content", "燃气表漏气|上门整改").putExtra("danger_other", ""));
        idle();
        // Counted so that only the jobs from the next print are checked.
        int before = GpPrintService.printedJobs().size();
        click(a, R.id.save);
        confirm("是否要打印““隐患整改通知书””?");
        assertTrue(printed(before).contains("燃气安全隐患整改通知书"));
        assertTrue(printed(before).contains("燃气表漏气"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        click(a, R.id.selStatus);
        // Item 2 of the status list gives the 到访不遇 result; the door photo for it is taken next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        a.findViewById(R.id.rv_photo_aj).measure(0, 0);
        a.findViewById(R.id.rv_photo_aj).layout(0, 0, 1000, 200);
        ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_photo_aj)).getChildAt(0).performClick();
        idle();
        takePhoto(a, "door.jpg");
        before = GpPrintService.printedJobs().size();
        click(a, R.id.save);
        // The print question comes before the save question, so the two are confirmed in that
        // order.
        confirm("是否要打印““到访不遇”通知单”?");
        assertTrue(printed(before).contains("“到访不遇”通知单"));
        assertTrue(printed(before).contains("尊敬的用户：张三"));
        confirm("是否需要保存?");
        assertEquals("到访不遇", row("m1", 2).getPlanStatus());
    }

    /** With no printer connected the code's own message is shown, nothing is printed and the save goes on */
    @Test
    public void withoutPrinterTheErrorIsShownAndTheSaveGoesOn() {
        printingCompany();
        // Only the service is waited for. No port is set connected, which is what makes the print
        // fail.
        waitFor(() -> MyApplication.getInstance().getMGpService() != null);
        ScMemberDetailNewActivity a = open("m1", 2);
        readings(a, "800", "15");
        click(a, R.id.save);
        confirm("是否要打印“安检情况”通知单”?");
        // The print error appears as a toast, and nothing is recorded as printed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("打印机错误！"));
        assertTrue(GpPrintService.printedJobs().isEmpty());
        confirm("是否需要保存?");
        // The save that follows the failed print still marks the member as checked.
        assertEquals(1, row("m1", 2).getStatus());
    }
}
