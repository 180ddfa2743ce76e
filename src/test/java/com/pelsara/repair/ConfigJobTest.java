/*
 * Robolectric tests of the server-address screen, run through the helpers and local server that
 * AppTest provides. The first test reaches the screen from login, saves a configuration and checks
 * that every stored base URL points at that server. It also checks that a fresh screen reloads the
 * saved port. The second test submits a port with no IP and expects a refusal that keeps the
 * screen open.
 */
package com.pelsara.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelsara.repair.activity.ConfigActivity;
import com.pelsara.repair.activity.LoginActivity;
import com.pelsara.repair.config.Attribute;
import com.pelsara.repair.core.util.SystemConst;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfigJobTest extends AppTest {

    @Test
    public void addressesAreSavedUnderTheirOwnNamesAndReloaded() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.config);
        ConfigActivity config = next(login, ConfigActivity.class);
        configure(config);
        assertTrue(config.isFinishing());
        // SystemConst URLs end in a slash, as Retrofit base URLs need, while Attribute builds the
        // address without one; both forms are checked.
        String url = "http://127.0.0.1:" + server.port() + "/";
        assertEquals(url, SystemConst.getInstance().getScUrl());
        assertEquals(url, SystemConst.getInstance().getCbUrl());
        assertEquals(url, SystemConst.getInstance().getBxUrl());
        assertEquals(url, SystemConst.getInstance().getCompanyConfig().getScUrl());
        assertEquals("http://127.0.0.1:" + server.port(), Attribute.getScUrl(config));

        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // A new instance shows the port was saved, not just held in the first screen's fields.
        assertEquals(String.valueOf(server.port()), ((EditText) again.findViewById(R.id.bxPort)).getText().toString());
    }

    @Test
    public void emptyIpIsRefused() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        type(config, R.id.port, "80");
        click(config, R.id.submit);
        assertTrue(shows(config, "IP不允许为空"));
        assertFalse(config.isFinishing());
    }
}
