/*
 * A bottom popup with three linked wheels for province, city and county, which reports the chosen
 * codes and names to an OnAreaSelectedListener. Changing the province wheel reloads that
 * province's cities from AreaRecord rows, then the counties of the city at the city wheel's
 * current item; changing the city wheel reloads only the counties. showWithCode dims the activity
 * and works out a default province, city and county from a given county code or a stored GPS code.
 * It moves each default to the front of its list so that it shows at index 0. The city and county
 * lists passed in are cleared and refilled in place, and OK and cancel are ignored while any wheel
 * is still scrolling.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.RecordLookup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class AreaPickerPopup extends PopupWindow implements View.OnClickListener {

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;

    private AreaWheelAdapter provinceAdapter;
    private AreaWheelAdapter cityAdapter;
    private AreaWheelAdapter countyAdapter;

    private OnWheelChangedListener provinceChangedListener;

    /**
     * These flags are true while the matching wheel is idle; each goes false when scrolling starts
     * and back to true when it finishes, and onClick acts only when all three are true.
     */
    private boolean provinceScrolling = true;
    private boolean cityScrolling = true;
    private boolean countyScrolling = true;

    private TextView titleView;

    private Activity activity;

    private View contentView;

    private List<AreaRecord> provinces;
    private List<AreaRecord> cities;
    private List<AreaRecord> counties;

    private OnAreaSelectedListener listener;

    /**
     * City code of the default selection, taken from the parent of the default county.
     */
    private String defaultAreaCode = null;

    /**
     * County code of the default selection, from showWithCode or from the GPS code.
     */
    private String defaultCode = null;

    /**
     * True until the end of the first showWithCode; while true, the wheel listeners move the
     * default city and county, when set, to the front on each reload.
     */
    private boolean firstShow = true;

    /**
     * Shared by show and dismiss: showWithCode sets the window alpha to 0.7 and the dismiss
     * listener restores it to 1.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * The lists are kept by reference, and loadCities and loadCounties clear and refill cities and
     * counties, so the caller's lists change too.
     */
    public AreaPickerPopup(Activity context, List<AreaRecord> provinces, List<AreaRecord> cities, List<AreaRecord> counties) {
        super(context);
        this.activity = context;
        this.provinces = provinces;
        this.cities = cities;
        this.counties = counties;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_city_county_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        // Semi-transparent black behind the popup content.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the top of pop_layout dismisses the popup; every touch on
                // the content view is consumed.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                NetworkUtils.hideSoftInput(activity);
                windowParams = activity.getWindow().getAttributes();
                windowParams.alpha = 1f;
                activity.getWindow().setAttributes(windowParams);
            }
        });
        bindViews();

        // The province listener set up first uses the city and county wheels, but it only runs
        // after all three wheels exist.
        initWheels();
    }

    private void initWheels() {
        initProvinceWheel();
        initCityWheel();
        initCountyWheel();
    }

    /**
     * Moves the record at index to the front and selects it: with [A, B, C] and index 2 the list
     * becomes [C, A, B] and item 0 is C; index 0 leaves the order unchanged.
     */
    private void promoteCounty(int index) {
        AreaRecord record = counties.get(index);
        counties.remove(index);
        counties.add(0, record);
        countyAdapter.setSelectedIndex(0);
        countyWheel.setCurrentItem(0);
    }

    private void promoteCity(int index) {
        AreaRecord record = cities.get(index);
        cities.remove(index);
        cities.add(0, record);
        cityAdapter.setSelectedIndex(0);
        cityWheel.setCurrentItem(0);
    }

    private void promoteProvince(int index) {
        if (provinces != null) {
            AreaRecord record = provinces.get(index);
            provinces.remove(index);
            provinces.add(0, record);
            provinceAdapter.setSelectedIndex(0);
            provinceWheel.setCurrentItem(0);
        }
    }

    private void initProvinceWheel() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.picker_province_wheel);
        provinceAdapter = new AreaWheelAdapter(activity, provinces, 0, 16, 16);
        setupWheel(provinceWheel, provinceAdapter,0);
        provinceChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Loads the cities for the province at the wheel's current item.
                AreaRecord province = provinces.get(wheel.getCurrentItem());
                String areaCode = province.areacode;
                loadCities(areaCode);
                // On the first show the default city is moved to the front before the adapter is
                // built, so item 0 set by setupWheel is that default city.
                if (firstShow && !TextUtils2.isBlank(defaultAreaCode)) {
                    int index = findCityIndex(defaultAreaCode);
                    promoteCity(index);
                }
                cityAdapter = new AreaWheelAdapter(activity, cities, 0, 16, 16);
                // setupWheel resets the city wheel to item 0, so the counties below are loaded for
                // that first city.
                setupWheel(cityWheel, cityAdapter,0);
                if (cities != null && cities.size() > 0) {
                    AreaRecord city = cities.get(cityWheel.getCurrentItem());
                    areaCode = city.areacode;
                    loadCounties(areaCode);
                    if (firstShow && !TextUtils2.isBlank(defaultCode)) {
                        int index = findCountyIndex(defaultCode);
                        promoteCounty(index);
                    }
                    countyAdapter = new AreaWheelAdapter(activity, counties, 0, 16, 16);
                    setupWheel(countyWheel, countyAdapter,0);
                } else {
                    // With no cities, counties are loaded for an empty parent code; loadCounties
                    // adds a placeholder when nothing matches, so the county wheel always has an
                    // item.
                    loadCounties("");
                    countyAdapter = new AreaWheelAdapter(activity, counties, 0, 16, 16);
                    setupWheel(countyWheel, countyAdapter,0);
                }
            }
        };
        provinceWheel.addChangingListener(provinceChangedListener);
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                provinceScrolling = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                AreaRecord areaRecord = provinces.get(wheel.getCurrentItem());
                String areaName = areaRecord.areaname;
                // Highlights the name of the item the wheel settled on, using this wheel's
                // adapter.
                AppUiHelper.highlightWheelItem(areaName, provinceAdapter);
                provinceScrolling = true;
            }
        });
    }

    private void initCityWheel() {
        cityWheel = (WheelView) contentView.findViewById(R.id.picker_city_wheel);
        cityAdapter = new AreaWheelAdapter(activity, cities, 0, 16, 16);
        setupWheel(cityWheel, cityAdapter,0);
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reloads the counties for the newly selected city and rebuilds the county wheel
                // at item 0.
                AreaRecord city = cities.get(wheel.getCurrentItem());
                String areaCode = city.areacode;
                loadCounties(areaCode);
                if (firstShow && !TextUtils2.isBlank(defaultCode)) {
                    int index = findCountyIndex(defaultCode);
                    promoteCounty(index);
                }
                countyAdapter = new AreaWheelAdapter(activity, counties, 0, 16, 16);
                setupWheel(countyWheel, countyAdapter,0);
            }
        });
        cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                cityScrolling = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                AreaRecord areaRecord = cities.get(wheel.getCurrentItem());
                String areaName = areaRecord.areaname;
                AppUiHelper.highlightWheelItem(areaName, cityAdapter);
                cityScrolling = true;
            }
        });
    }

    /**
     * Returns the index of the first province with the given code, or 0 when the code is blank or
     * not found, so a missing default falls back to the first entry.
     */
    private int findProvinceIndex(String provinceCode) {
        int index = 0;
        if (!TextUtils2.isBlank(provinceCode)) {
            for (int i = 0; i < provinces.size(); i++) {
                AreaRecord record = provinces.get(i);
                if (provinceCode.equals(record.areacode)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Same lookup over the cities; 0 when the code is blank or absent.
     */
    private int findCityIndex(String code) {
        int index = 0;
        if (!TextUtils2.isBlank(code)) {
            for (int i = 0; i < cities.size(); i++) {
                AreaRecord record = cities.get(i);
                if (code.equals(record.areacode)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private int findCountyIndex(String code) {
        int index = 0;
        if (!TextUtils2.isBlank(code)) {
            for (int i = 0; i < counties.size(); i++) {
                AreaRecord record = counties.get(i);
                if (code.equals(record.areacode)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void initCountyWheel() {
        countyWheel = (WheelView) contentView.findViewById(R.id.picker_county_wheel);
        countyAdapter = new AreaWheelAdapter(activity, counties, 0, 16, 16);
        setupWheel(countyWheel, countyAdapter,0);
        countyWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        countyWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                countyScrolling = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                AreaRecord areaRecord = counties.get(wheel.getCurrentItem());
                String areaName = areaRecord.areaname;
                AppUiHelper.highlightWheelItem(areaName, countyAdapter);
                countyScrolling = true;
            }
        });
    }

    private void setupWheel(WheelView wheel, AreaWheelAdapter adapter,int currentItem) {
        wheel.setViewAdapter(adapter);
        // Each wheel shows five rows.
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentItem);
    }

    void bindViews() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
    }

    private void loadCities(String areacode) {
        String parentcode = areacode;
        if (cities != null) {
            cities.clear();
        }
        // Cities are the level-2 records whose parent is the province code.
        List<AreaRecord> provs = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(2), parentcode);
        cities.addAll(provs);
    }

    private void loadCounties(String areacode) {
        String parentcode = areacode;
        if (counties == null) {
            counties = new ArrayList<>();
        }
        counties.clear();
        // Counties are the level-3 records whose parent is the city code.
        List<AreaRecord> provs = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(3), parentcode);
        if (provs.size() == 0) {
            // Placeholder built from empty values, so that the county wheel and onClick always
            // have an item.
            AreaRecord record = new AreaRecord("", "", 0, 0, "");
            provs.add(record);
        }
        counties.addAll(provs);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 根据区县编号定位省份的索引
     *
     * @param code 区县编号
     * @return 省份索引
     */
    private int resolveDefaultProvince(String code) {
        int provinceNo = 0;
        // Works upward from the county: RecordLookup gives the county's parent code, and that city
        // record gives the city code and, through its own parent code, the province index. If any
        // step is blank or missing, the result is 0 and defaultAreaCode is left as it was.
        String parentAreaCode = RecordLookup.getAreaParentCode(code);
        if (!TextUtils2.isBlank(parentAreaCode)) {
            AreaRecord city = RecordLookup.findAreaRecord(parentAreaCode);
            if (city != null) {
                defaultAreaCode = city.areacode;
                defaultCode = code;
                provinceNo = findProvinceIndex(city.parentcode);
            }
        }
        return provinceNo;
    }

    public void showWithCode(String code) {
        // Dims the activity window to 70% opacity while the popup is open.
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
        int provinceIndex = 0;
        if (TextUtils2.isBlank(code)) {
            // 根据GPS定位自动定位省、市、区县
            provinceIndex = locateGpsArea();
        } else {
            // defaultCode is set even if the province lookup that follows fails.
            defaultCode = code;
            provinceIndex = resolveDefaultProvince(code);
        }
        provinceAdapter.setSelectedIndex(provinceIndex);
        // The province change listener reloads cities and counties and, on the first show, promotes
        // the defaults; it is run directly when the current item would not change.
        if (provinceWheel.getCurrentItem() == provinceIndex) {
            provinceChangedListener.onChanged(provinceWheel, provinceIndex, provinceIndex);
        } else {
            provinceWheel.setCurrentItem(provinceIndex);
        }
        // After the city and county wheels are rebuilt, the chosen province is moved to index 0 of
        // the province list and the wheel reselects it.
        promoteProvince(provinceIndex);

        // On the first show the listener has already moved the defaults to the front. On later
        // shows firstShow is false, so the default city and county are selected and moved to the
        // front here instead.
        if (firstShow) {
            firstShow = false;
        } else if (!cities.isEmpty()) {
            int defaultCityIndex = findCityIndex(defaultAreaCode);
            cityAdapter.setSelectedIndex(defaultCityIndex);
            cityWheel.setCurrentItem(defaultCityIndex);
            promoteCity(defaultCityIndex);
            promoteCounty(findCountyIndex(defaultCode));
        }
    }

    /**
     * 根据GPS定位区县信息
     */
    int locateGpsArea() {
        // Same resolution as resolveDefaultProvince, but from the code stored under GPS_AD_CODE in
        // ConfigStore; returns 0 when nothing is stored or a lookup fails.
        int provinceIndex = 0;
        String gpsCode = ConfigStore.getInstance().getString("GPS_AD_CODE");
        // 获取到GPS并且区县编码非空的时候才定位
        if (!TextUtils2.isBlank(gpsCode)) {
            String parentAreaCode = RecordLookup.getAreaParentCode(gpsCode);
            if (!TextUtils2.isBlank(parentAreaCode)) {
                AreaRecord city = RecordLookup.findAreaRecord(parentAreaCode);
                if (city != null) {
                    defaultAreaCode = city.areacode;
                    defaultCode = gpsCode;
                    provinceIndex = findProvinceIndex(city.parentcode);
                }
            }
        }
        return provinceIndex;
    }

    public void setTitleText(String title) {
        // Blank titles keep the current title.
        if (!TextUtils2.isBlank(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Ignored while any wheel is scrolling, so the reported items are the ones the
                // wheels settled on.
                if (provinceScrolling && cityScrolling && countyScrolling) {
                    String provinceCode = provinces.get(provinceWheel.getCurrentItem()).areacode;
                    String provinceName = provinces.get(provinceWheel.getCurrentItem()).areaname;
                    String cityCode = "";
                    String cityName = "";
                    // City and county code and name stay empty strings when their list is empty.
                    if (cities != null && cities.size() > 0) {
                        cityCode = cities.get(cityWheel.getCurrentItem()).areacode;
                        cityName = cities.get(cityWheel.getCurrentItem()).areaname;
                    }
                    String countyCode = "";
                    String countyName = "";
                    if (counties != null && counties.size() > 0) {
                        countyCode = counties.get(countyWheel.getCurrentItem()).areacode;
                        countyName = counties.get(countyWheel.getCurrentItem()).areaname;
                    }
                    // The listener must be set before OK is tapped, since it is called without a
                    // null check.
                    listener.onAreaSelected(provinceCode, provinceName, cityCode, cityName, countyCode,
                            countyName);
                    this.dismiss();
                }
                break;
            case R.id.picker_cancel:
                if (provinceScrolling && cityScrolling && countyScrolling) {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Receives the codes and names of the selected province, city and county; the city and county
     * values can be empty strings.
     */
    public interface OnAreaSelectedListener {
        void onAreaSelected(String provinceCode, String provinceName, String cityCode, String cityName,
                            String countyCode, String countyName);
    }
}
