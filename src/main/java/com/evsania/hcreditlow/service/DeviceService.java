package com.evsania.hcreditlow.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.battery.BatteryView;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.GpsStatusRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.DeviceInfoCollector;
import com.evsania.hcreditlow.model.BatteryInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 设备数据采集上报，按 do_type 执行：
 * 1 短信，3 通讯录，5 定位，7 设备信息，8 基本信息页的定位（requestGps），9 电量（info）
 */
public class DeviceService extends Service {

    private static final String TAG = "DeviceService";
    private static final String ACTION = "com.evsania.hcreditlow.action.device.SERVICE_TYPE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final int doType = intent.getIntExtra("do_type", 0);
        Logger.debug(TAG, "--> do_type = " + doType);
        switch (doType) {
            case 1:
            case 3:
            case 7:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (doType == 1) {
                                uploadRecords(1, readSms());
                            } else if (doType == 3) {
                                uploadRecords(3, readContacts());
                            } else {
                                uploadDeviceInfo();
                            }
                        } catch (Exception e) {
                            // 没有权限或读取失败时不上报
                            Logger.error(TAG, "do_type " + doType + " failed: " + e.toString());
                        }
                        stopSelf(startId);
                    }
                }, TAG).start();
                break;
            case 5:
            case 8:
                requestLocation(doType, startId);
                break;
            case 9:
                BatteryInfo info = (BatteryInfo) intent.getSerializableExtra("info");
                if (info != null) {
                    ServiceRegistry.getService(BatteryView.class).uploadBatteryInfo(info);
                }
                stopSelf(startId);
                break;
            default:
                stopSelf(startId);
                break;
        }
        return START_NOT_STICKY;
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 短信：号码、内容、时间、类型（1 收到，2 发出）
     */
    private JSONArray readSms() throws Exception {
        JSONArray array = new JSONArray();
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"address", "body", "date", "type"}, null, null, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject sms = new JSONObject();
                    sms.put("phone", cursor.getString(0));
                    sms.put("content", cursor.getString(1));
                    sms.put("time", formatTime(cursor.getLong(2)));
                    sms.put("type", cursor.getInt(3));
                    array.put(sms);
                }
            } finally {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * 通讯录：姓名、号码
     */
    private JSONArray readContacts() throws Exception {
        JSONArray array = new JSONArray();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    contact.put("name", cursor.getString(0));
                    contact.put("phone", cursor.getString(1));
                    array.put(contact);
                }
            } finally {
                cursor.close();
            }
        }
        return array;
    }

    private DynaRequest newRequest(final String what, final Runnable onSuccess) {
        return new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object callbackData, ResponseEvent event, DynaCommonResult result) {
                if (ResponseEvent.isFinish(event)) {
                    Logger.debug(TAG, "--> " + what + " upload " + event);
                    if (ResponseEvent.SUCCESS == event && result != null && result.retcode == 200 && onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        });
    }

    /**
     * 短信、通讯录记录上报
     *
     * @param type 1 短信，3 通讯录
     */
    private void uploadRecords(int type, JSONArray records) {
        DynaRequest request = newRequest("record " + type, null);
        request.setUrl(ApiUrls.getInstance().uploadRecordUrl());
        request.addParam("type", type);
        request.addParam("records", records.toString());
        request.send();
    }

    private void uploadDeviceInfo() {
        ApiRequestParams params = new DeviceInfoCollector(this).collectDeviceInfo();
        DynaRequest request = newRequest("device info", null);
        request.setUrl(ApiUrls.getInstance().saveDeviceInfoUrl());
        request.addParam("imsi", params.imsi);
        request.addParam("serialNumber", params.serialNumber);
        request.addParam("androidId", params.androidId);
        request.addParam("mac", params.mac);
        request.addParam("brand", params.brand);
        request.addParam("version", params.version);
        request.addParam("model", params.model);
        request.addParam("memory", params.memory);
        request.addParam("totalSpace", params.totalSpace);
        request.addParam("availableSpace", params.availableSpace);
        request.send();
    }

    /**
     * 取最近一次定位，没有时请求一次定位
     */
    @SuppressWarnings("MissingPermission")
    private void requestLocation(final int doType, final int startId) {
        final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager == null) {
            stopSelf(startId);
            return;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                uploadLocation(doType, best, startId);
                return;
            }
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    uploadLocation(doType, location, startId);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            // 没有定位权限或没有可用的定位方式
            Logger.error(TAG, "location failed: " + e.toString());
            stopSelf(startId);
        }
    }

    /**
     * 位置反查城市与区县：区县编码存入 GPS_AD_CODE（地区选择的默认值），并上报定位
     */
    private void uploadLocation(final int doType, final Location location, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = "";
                String areaCode = "";
                String content = "";
                try {
                    List<Address> addresses = new Geocoder(DeviceService.this, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        city = address.getLocality() != null ? address.getLocality() : "";
                        content = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                        String county = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
                        if (county != null) {
                            List<AreaRecord> areas = AreaRecord.find(AreaRecord.class, "areaname = ? and datalevel = ?", county, "3");
                            if (areas.size() > 0) {
                                areaCode = areas.get(0).areacode;
                                ConfigStore.getInstance().put("GPS_AD_CODE", areaCode);
                            }
                        }
                    }
                } catch (Exception e) {
                    // 无法反查地址时只上报经纬度
                    Logger.error(TAG, "geocode failed: " + e.toString());
                }
                final String accountId = UserContext.isLoggedIn() ? UserContext.getUser().getAccountId() : null;
                DynaRequest request = newRequest("gps", new Runnable() {
                    @Override
                    public void run() {
                        if (accountId != null && !GpsStatusRecord.isUpload(accountId)) {
                            GpsStatusRecord.setUpload(accountId);
                        }
                    }
                });
                request.setUrl(ApiUrls.getInstance().saveGpsUrl());
                request.addParam("longitude", String.valueOf(location.getLongitude()));
                request.addParam("latitude", String.valueOf(location.getLatitude()));
                request.addParam("city", city);
                request.addParam("areacode", areaCode);
                request.addParam("content", content);
                request.addParam("type", doType);
                request.addParam("locationtime", formatTime(location.getTime()));
                request.send();
                stopSelf(startId);
            }
        }, TAG).start();
    }
}
