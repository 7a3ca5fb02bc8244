package com.evsania.hcreditlow.platform.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Platform core: the one persistent store, read back under the types its callers use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @BeforeClass
    public static void server() {
        AppRun.server(); // the crash-report SDK reports to loopback
    }

    @Test
    public void numbersPutAsIntReadAsLongAndMissingStringsAreEmpty() {
        // the splash clears the SMS countdowns with int 0; the code screens read them as long deadlines
        CountdownHelper.saveDeadline("sms_register");
        assertTrue(CountdownHelper.getSavedDeadline("sms_register") > System.currentTimeMillis());
        AppUiHelper.clearSmsCounters();
        assertEquals(0L, CountdownHelper.getSavedDeadline("sms_register"));
        assertEquals(0, ConfigManager.getInt("sms_login", 7));

        // a key nobody wrote reads as "" (callers concat and compare it directly)
        assertEquals("", ConfigManager.getString("api_never_written_url"));
        assertEquals("", ConfigManager.get("api_never_written_url"));
        assertEquals(1, ConfigManager.getInt("is_app_auditing_never_written", 1));
    }
}
