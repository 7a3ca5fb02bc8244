/*
 * Shows a bottom popup with two linked wheels, one of provinces and one of the selected province's
 * cities, and reports both codes and names. The province wheel's change listener reloads cities
 * from AreaRecord storage into the shared cities list and rebuilds the city wheel, so the city
 * wheel follows the province. selectArea dims the host window and picks a starting province and
 * city, either from the given codes or from a stored GPS area code. It then moves the chosen
 * entries to the top of their lists. Both lists are reordered or refilled in place, so the
 * caller's list objects change too.
 */
package com.evsania.hcreditlow.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.RecordLookup;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 所属地区选择popwindow
 *
 */
public class CityPickerDialog extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private WheelView cityWheel;
    private WheelView provinceWheel;
    private Activity activity;
    /**
     * Province list, reordered in place by moveProvinceToTop.
     */
    private List<AreaRecord> provinces;
    /**
     * City list shared with the caller. loadCities clears and refills it, and the city adapter is
     * rebuilt over it after each reload, so it must be non-null and mutable.
     */
    private List<AreaRecord> cities;
    private com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter provinceAdapter;
    private com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter cityAdapter;
    private TextView titleView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Each wheel has its own idle flag; confirm and cancel act only when both are true.
     */
    private boolean provinceIdle = true;
    private boolean cityIdle = true;

    private OnAreaSelectedListener listener;

    /**
     * Kept in a field so selectArea can invoke it directly when the province wheel would not
     * change.
     */
    private OnWheelChangedListener provinceChangedListener;

    public interface OnAreaSelectedListener {
        public void onAreaSelected(String areaCode, String areaName,
                                   String cityCode, String cityName);
    }

    /**
     * Codes remembered for the first city reload; savedAreaCode comes from GPS resolution and is
     * used ahead of savedCityCode.
     */
    private String savedAreaCode = null;
    private String savedCityCode = null;
    /**
     * True until the first selectArea finishes. While it is set, the province listener moves the
     * remembered city to the top after reloading.
     */
    private boolean firstLoad = true;

    public CityPickerDialog(Activity activity,
                            List<AreaRecord> provinces, List<AreaRecord> cities) {
        super(activity);

        this.activity = activity;
        this.provinces = provinces;
        this.cities = cities;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dialog_city_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // set animation
        this.setAnimationStyle(R.style.dialog_enter_exit_style);

        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int viewHeight = contentView.findViewById(R.id.pop_layout).getTop();
                int dismissTop = (int) event.getY();

                if(event.getAction()==MotionEvent.ACTION_UP && dismissTop < viewHeight){
                    //对事件进行判定
                    dismiss();
                }
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                NetworkUtils.hideSoftInput(activity);
                layoutParams=activity.getWindow().getAttributes();
                layoutParams.alpha=1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });

        initView();
        initWheels();
    }

    /**
     * Sets the adapter first, then five visible rows, then the starting item.
     */
    private void setupWheel(WheelView wheel, com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter adapter, int defItem) {
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(defItem);
    }

    private void initWheels() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.picker_province_wheel);
        provinceAdapter = new com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter(activity, provinces, 0, 16, 16);
        // The change listener is added after this call, so the initial setup does not trigger a
        // city reload.
        setupWheel(provinceWheel, provinceAdapter, 0);

        provinceChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Uses the wheel's current item, not newValue, to pick the province whose cities
                // are loaded.
                String province = provinces.get(wheel.getCurrentItem()).areacode;

                loadCities(province);
                // Builds a fresh adapter over the refilled list, since the list contents have
                // changed.
                cityAdapter = new com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter(activity, cities, 0, 16, 16);

                if (firstLoad) {
                    int cityIdx = 0;
                    if (!TextUtils2.isBlank(savedAreaCode)) {
                        cityIdx = findCityIndex(savedAreaCode);
                    } else if (!TextUtils2.isBlank(savedCityCode)) {
                        cityIdx = findCityIndex(savedCityCode);
                    }
                    // Example: if the saved code matches cities index 3, [C0, C1, C2, C3] becomes
                    // [C3, C0, C1, C2], so item 0 is the saved city. With no match, index 0 is
                    // moved and the order stays the same.
                    moveCityToTop(cityIdx);
                }

                // The city wheel always restarts at 0, which after the move above is the saved
                // city.
                setupWheel(cityWheel, cityAdapter, 0);
            }
        };
        provinceWheel.addChangingListener(provinceChangedListener);
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                provinceIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                AppUiHelper.highlightWheelItem(provinces.get(wheel.getCurrentItem()).areaname, provinceAdapter);
                provinceIdle = true;
            }
        });

        cityWheel = (WheelView) contentView.findViewById(R.id.picker_city_wheel);
        // Until a province change reloads it, the city wheel shows whatever the passed cities list
        // holds.
        cityAdapter = new com.evsania.hcreditlow.activity.adapter.AreaWheelAdapter(activity, cities, 0, 16, 16);
        setupWheel(cityWheel, cityAdapter, 0);
        cityWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
        cityWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                cityIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Highlights the settled city by name through AppUiHelper.
                AppUiHelper.highlightWheelItem(cities.get(wheel.getCurrentItem()).areaname, cityAdapter);
                cityIdle = true;
            }
        });
    }

    /**
     * Linear search by areacode in the currently loaded cities; a blank or unknown code gives 0,
     * the first city.
     */
    private int findCityIndex(String saved) {
        if (!TextUtils2.isBlank(saved)) {
            for (int i = 0; i < cities.size(); i++) {
                if (saved.equals(cities.get(i).areacode)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same search over provinces; a blank or unknown code gives the first province.
     */
    private int findProvinceIndex(String code) {
        if (!TextUtils2.isBlank(code)) {
            for (int i = 0; i < provinces.size(); i++) {
                if (code.equals((provinces.get(i)).areacode)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Example: [P0, P1, P2, P3] with pos 2 becomes [P2, P0, P1, P3], and both the adapter index
     * and the wheel go to 0. Later lookups stay correct because they search by code, not by
     * position.
     */
    private void moveProvinceToTop(int pos) {
        if (provinces != null) {
            AreaRecord ar = provinces.get(pos);
            provinces.remove(pos);
            provinces.add(0, ar);
            provinceAdapter.setCurrentIndex(0);
            provinceWheel.setCurrentItem(0);
        }
    }
    /**
     * Returns early on an empty list; pos must be a valid index, as the findCityIndex results
     * passed here are.
     */
    private void moveCityToTop(int pos) {
        if (cities == null || cities.isEmpty()) {
            return;
        }
        AreaRecord area = cities.get(pos);
        cities.remove(pos);
        cities.add(0, area);
        cityAdapter.setCurrentIndex(0);
        cityWheel.setCurrentItem(0);
    }

    void initView() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

        titleView = (TextView) contentView.findViewById(R.id.picker_title);
        titleView.setText(R.string.bank_bind_dialog_city_title);

    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills the same list object, so the adapters and the caller holding it see the
     * new cities. The query selects level-2 records whose parentcode is the province code.
     */
    public void loadCities(String province) {
        if (cities != null) {
            cities.clear();
        }
        List<AreaRecord> areas = AreaRecord.find(
                AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(2), province);
        cities.addAll(areas);
    }

    public void selectArea(String provinceCode, String cityCode) {
        // Dims the host window to 0.7 alpha; the dismiss listener restores it.
        layoutParams=activity.getWindow().getAttributes();
        layoutParams.alpha=0.7f;
        activity.getWindow().setAttributes(layoutParams);

        int provincePos = 0;
        int cityPos = 0;
        // With a city code, both positions come from the given codes; without one, they come from
        // the stored GPS area code, if there is one.
        if (!TextUtils2.isBlank(cityCode)) {
            this.savedCityCode = cityCode;
            provincePos = findProvinceIndex(provinceCode);
            cityPos = findCityIndex(cityCode);
        } else {
            int pos[] = resolveLocationIndexes(); // 如果没有被选中过，通过gps定位得到的当前所在的城市，设置为首次的选项
            provincePos = pos[0];
            cityPos = pos[1];
        }
        provinceAdapter.setTextSize(16);
        cityAdapter.setTextSize(16);

        provinceAdapter.setCurrentIndex(provincePos);
        // Changing the province fires onChanged, which reloads cities before the province is moved
        // to the top; it is run directly when the current item would not change.
        if (provinceWheel.getCurrentItem() == provincePos) {
            provinceChangedListener.onChanged(provinceWheel, provincePos, provincePos);
        } else {
            provinceWheel.setCurrentItem(provincePos);
        }
        // Moves the chosen province to index 0. If the wheel was elsewhere, the resulting change
        // reloads cities for that same province, which now sits at the top.
        moveProvinceToTop(provincePos);

        // On the first call the province listener has already put the saved city at the top, so
        // only the flag is cleared. On later calls the city is found again in the reloaded list
        // and moved up here.
        if (firstLoad) {
            firstLoad = false;
        } else {
            cityPos = TextUtils2.isBlank(cityCode) ? resolveLocationIndexes()[1] : findCityIndex(cityCode);
            moveCityToTop(cityPos);
        }
    }

    /**
     * Trace: GPS_AD_CODE is read from ConfigStore and RecordLookup gives its parent code. The
     * record for that parent code supplies the province index, through its parentcode, and the
     * city index, through its areacode. Any blank or missing step leaves {0, 0}, meaning the first
     * province and city.
     */
    private int[] resolveLocationIndexes() {
        int[] pos = {0, 0};

        String adcode = ConfigStore.getInstance().getString("GPS_AD_CODE");
        if (!TextUtils2.isBlank(adcode)) {
            String parentCode = RecordLookup.getAreaParentCode(adcode);
            if (!TextUtils2.isBlank(parentCode)) {
                AreaRecord record = RecordLookup.findAreaRecord(parentCode);
                if (null != record) {
                    pos[0] = findProvinceIndex(record.parentcode);
                    if (firstLoad) {
                        // Stored only on the first load, so the province listener moves this city
                        // to the top.
                        this.savedAreaCode = record.areacode;
                    }
                    pos[1] = findCityIndex(record.areacode);
                }
            }
        }
        return pos;
    }

    /**
     * A blank title is ignored, keeping the default set in initView.
     */
    public void setTitle(String title) {
        if (!TextUtils2.isBlank(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Both wheels must be idle; otherwise the tap is ignored.
                if (cityIdle && provinceIdle) {
                    String areaCode = (provinces.get(provinceWheel.getCurrentItem())).areacode;
                    String areaName = (provinces.get(provinceWheel.getCurrentItem())).areaname;
                    String cityCode = "";
                    String cityName = "";
                    // With no cities loaded, the city code and name are reported as empty strings.
                    if (cities != null && cities.size() > 0) {
                        cityCode = (cities.get(cityWheel.getCurrentItem())).areacode;
                        cityName = (cities.get(cityWheel.getCurrentItem())).areaname;
                    }

                    listener.onAreaSelected(areaCode, areaName, cityCode, cityName);
                    this.dismiss();
                }
                break;
            case R.id.picker_cancel:
                if (cityIdle && provinceIdle) {
                    this.dismiss();
                }
                break;
        }
    }
}
