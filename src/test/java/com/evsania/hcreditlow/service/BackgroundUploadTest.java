package com.evsania.hcreditlow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.ContactsContract;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.PermissionHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

/** Device data read from the device and uploaded by DeviceService, as its starters start it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {

    private Application app;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the DeviceService start with this do_type that the app asked for. */
    private void runStarted(int doType) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (DeviceService.class.getName().equals(i.getComponent().getClassName()) && i.getIntExtra("do_type", 0) == doType) {
                Robolectric.buildService(DeviceService.class, i).create().startCommand(0, doType);
                return;
            }
        }
        fail("DeviceService was not started with do_type " + doType);
    }

    private Map<String, String> awaitLast(String kind, int before) {
        assertTrue(kind + " not uploaded", AppRun.pumpUntil(() -> AppRun.server().received(kind).size() > before, 10000));
        List<Map<String, String>> got = AppRun.server().received(kind);
        return got.get(got.size() - 1);
    }

    @Test
    public void mainScreenUploadsLocationDeviceAndBattery() {
        AppRun.login("13810000901");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        int gps = AppRun.server().received("gps").size(), device = AppRun.server().received("device").size();
        int battery = AppRun.server().received("battery").size();

        AppRun.mainOnTop();
        Robolectric.buildActivity(MainActivity.class).setup();
        runStarted(5);
        assertEquals("39.9042", awaitLast("gps", gps).get("latitude"));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        AppRun.pumpUntil(() -> false, 200);
        runStarted(9);
        Map<String, String> b = awaitLast("battery", battery);
        assertEquals("57", b.get("level"));
        assertEquals("31.2", b.get("temperature"));

        // Wi-Fi coming up while logged in collects the device data
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.pumpUntil(() -> false, 200);
        runStarted(7);
        Map<String, String> d = awaitLast("device", device);
        assertEquals(Build.MODEL, d.get("model"));
        assertNotNull(d.get("accountId"));
    }

    @Test
    public void smsAndContactsAreReadFromTheDevice() {
        Robolectric.setupContentProvider(Rows.class, "sms");
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        int before = AppRun.server().received("record").size();

        PermissionHelper.startDeviceService(app, 1);
        runStarted(1);
        Map<String, String> sms = awaitLast("record", before);
        assertEquals("1", sms.get("type"));
        assertTrue(sms.get("records").contains("10086") && sms.get("records").contains("您的余额"));

        PermissionHelper.startDeviceService(app, 3);
        runStarted(3);
        Map<String, String> contacts = awaitLast("record", before + 1);
        assertEquals("3", contacts.get("type"));
        assertTrue(contacts.get("records").contains("李四") && contacts.get("records").contains("13810000999"));
    }

    /** The device's SMS inbox and phone book, as a provider the tester fills. */
    public static class Rows extends AppRun.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if ("sms".equals(uri.getAuthority())) c.addRow(new Object[]{"10086", "您的余额为 12 元", 1700000000000L, 1});
            else c.addRow(new Object[]{"李四", "13810000999"});
            return c;
        }
    }
}
