package com.evsania.hcreditlow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.dao.AdvertRecord;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.CashPurposeRecord;
import com.evsania.hcreditlow.dao.IncomeTypeRecord;
import com.evsania.hcreditlow.dao.TabRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.orm.SugarRecord;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Data layer: the splash's init reply saved (HomeDataParser.saveConfig) into the store and the Sugar tables the screens read. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    private static void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertNotNull("the splash opened no screen",
                AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000));
    }

    @Test
    public void initReplyFillsTheStoreAndTheTablesTheScreensRead() {
        AppRun.server().setLatestVersion(999, "9.9.9", false, "新版本");
        launch();

        // Base URLs, page URLs and numbers the app reads from the store.
        assertTrue(ConfigManager.getString("api_api_url").startsWith(AppRun.server().baseUrl()));
        assertTrue(ConfigManager.getString("rate_calculate_url").startsWith(AppRun.server().baseUrl()));
        assertEquals(5, ConfigManager.getInt("max_login_error_num", 0));
        VersionInfo version = ConfigStore.getInstance().getTyped("UPDATE_VERSION_INFO", VersionInfo.class);
        assertEquals("999", version.versionno);

        // The pickers' dictionaries, found the way the screens query them.
        List<AreaRecord> provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", "1");
        assertTrue(provinces.size() > 0);
        assertTrue(AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", "2", provinces.get(0).areacode).size() > 0);
        assertTrue(BankRecord.find(BankRecord.class, "banktype = ? and loanproducttype = ?", "1", "1").size() > 0);
        assertTrue(BankRecord.find(BankRecord.class, "banktype = ? and loanproducttype = ?", "2", "1").size() > 0);
        List<IncomeTypeRecord> incomes = IncomeTypeRecord.listAll(IncomeTypeRecord.class);
        assertTrue(incomes.size() > 0);
        assertEquals(incomes.get(0).name, RecordLookup.getIncomeTypeName(incomes.get(0).code));
        assertTrue(CashPurposeRecord.listAll(CashPurposeRecord.class).size() > 0);
        assertEquals(4, TabRecord.listAll(TabRecord.class).size());
        assertEquals(1, AdvertRecord.find(AdvertRecord.class, "appPlace = ?", "1").size());

        // Next launch: the stamps are sent back, the server leaves the unchanged lists out, the rows stay.
        long areas = SugarRecord.count(AreaRecord.class), banks = SugarRecord.count(BankRecord.class);
        launch();
        assertEquals(areas, SugarRecord.count(AreaRecord.class));
        assertEquals(banks, SugarRecord.count(BankRecord.class));
        assertEquals(4, TabRecord.listAll(TabRecord.class).size());
        AppRun.server().setLatestVersion(0, null, false, null);
    }
}
