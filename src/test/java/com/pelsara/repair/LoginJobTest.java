/*
 * Robolectric tests of the login screen. A repair user with the repair role reaches the home
 * screen and the repair lists, and a later launch skips the form. A wrong password, an empty
 * account and a user without the role are each refused. Each refusal test builds LoginActivity
 * itself, while the successful logins come from loginRepair, inherited from AppTest.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelsara.repair.activity.HomeActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.activity.repair.activity.RepairMainActivity;
import com.pelsara.repair.core.util.SystemConst;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends AppTest {

    @Test
    public void repairLoginOpensHomeWithTheUsersDepartment() {
        Activity home = loginRepair("wx01", "123456");
        assertTrue(home instanceof HomeActivity);
        assertEquals("张维修", ((TextView) home.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("维修一部", ((TextView) home.findViewById(R.id.tv_unit)).getText().toString());
        // The login is also kept in the SystemConst singleton, not only shown on the home screen.
        assertEquals("wx01", SystemConst.getInstance().getLoginUser().getUserName());
        // the role "维修" opens the repair lists
        click(home, R.id.baoxiu);
        assertEquals(RepairMainActivity.class, next(home, RepairMainActivity.class).getClass());

        // the next start skips the login screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This LoginActivity is built after the login above in the same test, so it starts
        // HomeActivity at once instead of showing the form, and it finishes itself.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // configure() runs before the screen is built, as on the successful path, so the error
        // that comes back is the server's, shown in a toast.
        configure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "wx01");
        type(login, R.id.password, "bad");
        click(login, R.id.sub);
        waitFor(() -> "用户名或密码错误".equals(latestToast()));
        // A refused login leaves no repair user in SystemConst.
        assertNull(SystemConst.getInstance().getRepairUser());
    }

    @Test
    public void emptyAccountIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.sub);
        assertTrue(shows(login, "账号不允许为空"));
    }

    @Test
    public void userWithoutTheRepairRoleGetsNoAccess() {
        Activity home = loginRepair("kf01", "123456");
        click(home, R.id.baoxiu);
        assertTrue(shows(home, "无权限"));
        // Drains every activity the home screen started and checks that none is
        // RepairMainActivity, comparing against the "ComponentInfo{package/class}" form in which a
        // ComponentName prints itself.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals("ComponentInfo{com.pelsara.repair/" + RepairMainActivity.class.getName() + "}", String.valueOf(i.getComponent()));
        }
    }
}
