package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.holder.ParamBundle;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AddressUserRecord;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.GpsStatusRecord;
import com.evsania.hcreditlow.dao.IncomeTypeRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.helper.IllegalCharWatcher;
import com.evsania.hcreditlow.helper.OnResultListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.ErrorDetailInfo;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.presenter.address.AddressService;
import com.evsania.hcreditlow.service.DeviceService;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.RecordLookup;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AreaPickerPopup;
import com.evsania.hcreditlow.view.GpsPermissionDialog;
import com.evsania.hcreditlow.view.IncomePickerPopup;
import com.evsania.hcreditlow.view.OpenAccountFlagLinearLayout;
import com.evsania.hcreditlow.view.PhonePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息
 */
public class BasicInfoFragment extends BasicFragment implements View.OnClickListener {

    /** 默认参数 **/
    private List<AddressUserRecord> addressRecords; //用户地址集合
    /**
     * Re-read from the window each time before its alpha changes: set to 0.7 while the phone popup
     * is open and back to 1 when it is dismissed.
     */
    private WindowManager.LayoutParams windowParams; //窗口属性，弹窗时调暗背景
    /**
     * Progress bar for the account-opening steps; its getFrom value, read from the intent "from"
     * extra, decides which pages are opened on exit and after a successful submit.
     */
    private OpenAccountFlagLinearLayout openAccountFlagView; //开户进度标签栏
    private AddressService accountApi;           //基础信息提交 service
    /**
     * Built once in initCityPicker and reused for both the living and the work address;
     * addressTarget tells its listener which side a selection belongs to.
     */
    private AreaPickerPopup cityPickerPopup;     // 城市选择器
    private IncomePickerPopup incomePickerPopup; // 收入类型选择器
    private List<AreaRecord> provinceList;       // 省列表
    /**
     * loadCityList and loadDistrictList reuse these list instances by clearing and refilling them,
     * and the same instances are passed to the AreaPickerPopup constructor.
     */
    private List<AreaRecord> cityList;           // 市列表
    private List<AreaRecord> districtList;       // 区列表
    private ArrayList<IncomeTypeRecord> incomeTypes;  //收入来源
    private AffirmCancelDialog gpsSettingDialog; //GPS确认窗口
    private GpsPermissionDialog gpsPermissionDialog;  //GPS 权限确认窗口
    /**
     * Holds the deepest code chosen for the living place: the district code, or the city code (or
     * province code) when no district was picked, in which case liveCityIsCityOnly is true. It is
     * sent in the request and used to preselect the picker.
     */
    private String liveCityCode;                 // 居住地址code
    private String workCityCode;                 //工作地址code
    /**
     * Id of the income type currently chosen, set by the income picker or from the saved work
     * record; sent as extra5 on submit.
     */
    private String selectedIncome;               //选择好的收入类型
    /**
     * Income id loaded from the saved work record; isAddressChanged compares selectedIncome
     * against it to detect an income change.
     */
    private String originalIncome;               //保存的收入类型

    /** 控件 **/
    private EditText homeAddressEdit;            //家庭地址输入框
    private EditText workAddressEdit;            //工作地址输入框
    private EditText companyNameEdit;            //工作单位输入框
    private TextView liveCityPicker;             //居住城市选择框
    private TextView workCityPicker;             // 工作城市选择框
    private TextView companyPhoneView;           //单位电话号码
    private TextView incomePicker;               // 收入来源选择框
    private TextView homeAddressTips;            //家庭地址提示信息
    private TextView workAddressTips;            // 工作地址提示框
    private TextView companyNameTips;            //工作单位提示信息
    private EditText phoneAreaEdit;              //单位电话区号输入框
    private EditText phoneNumberEdit;            //单位电话号码输入框
    private EditText phoneExtEdit;               //单位电话号码扩展码输入框
    private LinearLayout myAddressLayout;        //家庭地址选择栏
    private LinearLayout workAddressLayout;      // 工作地址选择栏
    private View workDivider;                    //线条
    private View companyDivider;
    private Activity activity;
    private View rootView;                       //父类视图

    /** 常量 **/
    private final int MSG_SHOW_HINT = 7777;
    private final int MSG_INIT_AREA_DATA = 8888;

    /** 数据字段 **/
    private String liveAddressText = ""; //居住城市
    private String homeFullAddress = ""; //已保存的家庭详细地址
    private String workAddressText = ""; // 工作地址
    private String workFullAddress = ""; //已保存的单位详细地址
    private String companyName = "";     //工作单位
    private String companyPhoneText = "";//单位电话号码

    /** 拼接字段 **/
    private boolean liveCityIsCityOnly = false;    //居住地址是否只选到市
    private boolean workCityIsCityOnly = false;    //工作地址是否只选到市

    /** 默认数据 **/
    private int addressTarget = 1;             //地址标记 居住地址是 1 工作地址是 2
    /**
     * Set when the user leaves for the app settings screen from the GPS settings dialog; onResume
     * consumes it to check the location permission again.
     */
    private boolean returningFromGpsSettings = false;

    // ----------------------------------------------------- private method ----------------------------------------------------- ///

    /**
     * 查找第一个不合法的项
     *
     * @param isPass true :合法 false: 不合法
     * @return 从 1 开始的第一个不合法项序号，全部不合法或全部合法时为 0
     */
    private int firstInvalidIndex(boolean[] isPass) {
        int result = 0;
        // The guard makes the result 0 when all three entries are false, so the all-invalid case
        // is not tied to one field. E.g. {true, false, false} passes the guard and returns 2 at i
        // = 1; {false, false, false} skips the loop and returns 0. The result becomes the company
        // tip's tag, which the phone popup and income picker compare to 2 and 3.
        if (isPass[0] || isPass[1] || isPass[2]) {
            for (int i = 0; i < isPass.length; i++) {
                if (!isPass[i]) {
                    return i + 1;
                }
            }
        }
        return result;
    }
    /**
     * 显示输入框文本
     *
     * @param view 文本控件
     * @param text 文本
     */
    private void setFieldValue(EditText view, String text) {
        // The full text goes into the tag first because submitBasicInfo and TipFocusListener read
        // the tag; the visible text is whatever AppUiHelper.ellipsizeText returns for this view.
        view.setTag(text);
        text = AppUiHelper.ellipsizeText(text, view);
        view.setText(text);
    }
    /**
     * 显示选择的地址信息
     *
     * @param province 省
     * @param city     市
     * @param area     区
     */
    private void showSelectedAddress(String province, String city, String area) {
        // Empty city or district parts are skipped, so a province-only pick shows just the
        // province name, while three names join as "province city district" with single spaces.
        StringBuffer address = new StringBuffer(province);
        if (!CollectionUtils.isEmpty(city)) {
            address.append(" ").append(city);
        }

        if (!CollectionUtils.isEmpty(area)) {
            address.append(" ").append(area);
        }

        // The target text view depends on addressTarget, which showCityPicker set before the popup
        // opened.
        if (addressTarget == 1) {
            liveCityPicker.setText(address.toString());
        } else {
            workCityPicker.setText(address.toString());
        }
    }
    /**
     * 不合规校验信息提示
     *
     * @return 提示文本
     */
    private String errorMessageFor(boolean[] valid) {
        // Maps each pass/fail pattern of name (0), phone (1) and income (2) to one message. The
        // all-false pattern and the all-true pattern that reaches the final else both give the
        // combined message; submitBasicInfo calls this only when at least one entry is false.
        if (!valid[0] && !valid[1] && !valid[2]) {
            return getString(R.string.basic_personal_fragment_company_phone_salary_error);
        } else if (!valid[0] && !valid[1] && valid[2]) {
            return getString(R.string.basic_personal_fragment_company_phone_error);
        } else if (!valid[0] && valid[1] && !valid[2]) {
            return getString(R.string.basic_personal_fragment_company_salary_error);
        } else if (valid[0] && !valid[1] && !valid[2]) {
            return getString(R.string.basic_personal_fragment_phone_salary_error);
        } else if (!valid[0] && valid[1] && valid[2]) {
            return getString(R.string.basic_personal_fragment_company_error);
        } else if (valid[0] && !valid[1] && valid[2]) {
            return getString(R.string.basic_personal_fragment_telphone_error);
        } else if (valid[0] && valid[1] && !valid[2]) {
            return getString(R.string.basic_personal_fragment_income_error);
        } else {
            return getString(R.string.basic_personal_fragment_company_phone_salary_error);
        }
    }
    /**
     * 显示城市选择对话框
     *
     * @param type 地址标记 居住地址是 1 工作地址是 2
     */
    private void showCityPicker(int type) {
        // addressTarget is written before the popup shows because the selection listener reads it
        // when the user confirms.
        this.addressTarget = type;
        // initCityPicker normally runs from loadAreaData; this builds the popup here when that has
        // not happened yet.
        if (cityPickerPopup == null) {
            initCityPicker();
        }

        if (addressTarget == 1) {
            cityPickerPopup.setTitleText(getString(R.string.basic_personal_fragment_dialog_city_title));
            // showWithCode gets the code stored earlier for this side, which is null until a city
            // is picked or loaded from a saved record.
            cityPickerPopup.showWithCode(liveCityCode);
        } else {
            cityPickerPopup.setTitleText(getString(R.string.basic_personal_fragment_dialog_work_title));
            cityPickerPopup.showWithCode(workCityCode);
        }
        cityPickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * 保存城市code
     *
     * @param areaCode
     * @param isCityOnly 是否仅为市
     */
    private void storeCityCode(String areaCode, boolean isCityOnly) {
        if (addressTarget == 1) {
            liveCityCode = areaCode;
            liveCityIsCityOnly = isCityOnly;
        } else {
            workCityCode = areaCode;
            workCityIsCityOnly = isCityOnly;
        }
    }
    /**
     *
     *  加载城市数据
     *
     * @param areaCode 省的 code
     */
    private void loadCityList(String areaCode) {
        // Fetches level-2 area rows whose parentcode is the given province code; the list is
        // created on first use and then only cleared and refilled.
        if (cityList == null) {
            cityList = new ArrayList<>();
        }
        cityList.clear();
        List<AreaRecord> cities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(2), areaCode);
        cityList.addAll(cities);
    }
    /**
     * 加载区数据
     *
     * @param disCode 市的 code
     */
    private void loadDistrictList(String disCode) {
        // Same pattern as loadCityList one level down: level-3 rows whose parentcode is the given
        // city code.
        if (districtList == null) {
            districtList = new ArrayList<>();
        }
        districtList.clear();
        List<AreaRecord> areas = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(3), disCode);
        districtList.addAll(areas);
    }
    /**
     * 加载地区数据
     */
    private void loadAreaData() {
        //初始化地区数据
        provinceList = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        // An empty province table means local area data has not been loaded; the load runs off the
        // main thread, and its callback posts MSG_INIT_AREA_DATA so onMessage can call
        // loadAreaData again on the handler side.
        if (provinceList == null || provinceList.size() == 0) {
            //地区信息不存在，需要初始化数据
            showMessage(R.string.base_dialog_text_loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreaData(new OnResultListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            sendMessage2(MSG_INIT_AREA_DATA, isSuccess);
                        }
                    });
                }
            }).start();
        } else {
            // The pickers start on the first province and its first city, so cityList.get(0) needs
            // the first province to have at least one level-2 row.
            loadCityList(provinceList.get(0).areacode);
            loadDistrictList(cityList.get(0).areacode);

            // initCityPicker comes after the three lists are filled because it passes them to the
            // popup.
            initCityPicker();
            //加载收入数据
            loadIncomeTypes();

            // gotoLogin fills homeFullAddress, workFullAddress and companyName, so
            // restoreFieldTexts has to run after it to see those values.
            gotoLogin();

            //回填已保存的输入框内容
            restoreFieldTexts();
        }
    }
    /**
     *  初始化布局
     */
    private void initViews() {
        // Only looks up views and attaches listeners; it runs before loadAreaData because
        // gotoLogin writes into these views.
        rootView.findViewById(R.id.header_back).setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.basic_personal_fragment_title);

        openAccountFlagView = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);

        rootView.findViewById(R.id.tv_basic_fragment_correct_write).setOnClickListener(this); //正确填写

        // 居住城市设置
        liveCityPicker = (TextView) rootView.findViewById(R.id.basic_fragment_live_city_picker);
        liveCityPicker.setOnClickListener(this); //居住地点选择

        //居住 详细地址
        homeAddressEdit = (EditText) rootView.findViewById(R.id.basic_fragment_my_address);
        // Each free-text field starts with an empty tag because submitBasicInfo and
        // TipFocusListener call getTag().toString(), which would throw a NullPointerException on a
        // null tag.
        homeAddressEdit.setTag("");
        homeAddressEdit.addTextChangedListener(new IllegalCharWatcher(homeAddressEdit));
        // The number passed to TipFocusListener picks the field: 1 living address, 2 work address,
        // 3 company name; the same numbers come back through MSG_SHOW_HINT.
        homeAddressEdit.setOnFocusChangeListener(new TipFocusListener(1));

        //工作城市设置
        workCityPicker = (TextView) rootView.findViewById(R.id.basic_fragment_my_work_city_picker);
        workCityPicker.setOnClickListener(this); //工作城市选择

        //工作详细地址
        workAddressEdit = (EditText) rootView.findViewById(R.id.basic_fragment_my_work_address);
        workAddressEdit.setTag("");
        workAddressEdit.addTextChangedListener(new IllegalCharWatcher(workAddressEdit));
        workAddressEdit.setOnFocusChangeListener(new TipFocusListener(2));

        //工作单位
        companyNameEdit = (EditText) rootView.findViewById(R.id.basic_fragment_company_name);
        companyNameEdit.setTag("");
        companyNameEdit.addTextChangedListener(new IllegalCharWatcher(companyNameEdit));
        companyNameEdit.setOnFocusChangeListener(new TipFocusListener(3));

        //初始化单位电话
        companyPhoneView = (TextView) rootView.findViewById(R.id.basic_fragment_company_phone);
        // The phone field is a TextView filled only by the phone popup or a saved record, in the
        // form area-number or area-number-extension joined by "-".
        companyPhoneView.setOnClickListener(this); //单位电话选择

        // The two detail layouts are hidden by gotoLogin when no saved record exists and shown
        // again by the picker listener once a city is chosen.
        myAddressLayout = (LinearLayout) rootView.findViewById(R.id.base_info_fragment_my_address_layout);

        workAddressLayout = (LinearLayout) rootView.findViewById(R.id.base_info_fragment_my_work_address_layout);

        //初始化层收入来源
        incomePicker = (TextView) rootView.findViewById(R.id.basic_fragment_income_picker);
        incomePicker.setOnClickListener(this); //收入来源选择框

        //获取线条
        workDivider = rootView.findViewById(R.id.view_divider_work);
        companyDivider = rootView.findViewById(R.id.view_divider_company);

        //提示语
        homeAddressTips = (TextView) rootView.findViewById(R.id.tv_home_adress_tips_view);
        workAddressTips = (TextView) rootView.findViewById(R.id.tv_company_adress_tips_view);
        companyNameTips = (TextView) rootView.findViewById(R.id.tv_company_name_tips_view);

        // 确定
        rootView.findViewById(R.id.base_info_fragment_save).setOnClickListener(this);//提交

        // Hides any soft keyboard left open when the page is first built.
        NetworkUtils.hideSoftInput(activity);
    }
    /**
     *
     * 提交基本信息
     */
    private void submitBasicInfo() {
        //家庭住址校验 - 1 合法  0 不合法
        int homeAddr = 1;
        // msgs collects the living-place problems in order, missing city first and then a missing
        // or short address; it is cleared and reused for the work group.
        ArrayList<String> msgs = new ArrayList<>();

        //请选择居住地址
        String livePlace = liveCityPicker.getText().toString();
        if (TextUtils2.isBlank(livePlace)) {
            homeAddr = 0;
            msgs.add("请选择居住地址");
        }

        //填写详细地址
        String address = homeAddressEdit.getTag().toString().trim();
        // The tag holds the full untruncated text. After trimming, an address shorter than 5
        // characters gets the same message as an empty one, e.g. "abcd" fails and "abcde" passes.
        if (TextUtils2.isBlank(address)) {
            homeAddr = 0;
            msgs.add("请填写详细居住地址");
        } else if (address.length() < 5) {
            homeAddr = 0;
            msgs.add("请填写详细居住地址");
        }

        //如果pass
        if (homeAddr != 0) {
            hideHomeAddressTips();
            // The divider under the living section is visible only while its tip is hidden, so it
            // shows on pass and hides on fail.
            workDivider.setVisibility(View.VISIBLE);
        } else {
            StringBuilder sb = new StringBuilder();
            // With both problems only the select-city message is shown; with one problem that
            // single message is shown.
            if (msgs.size() == 2) {
                sb.append("请选择居住地址");
            } else {
                sb.append(msgs.get(0));
            }

            showHomeAddressTips(sb.toString(), true);
            workDivider.setVisibility(View.GONE);
        }
        msgs.clear();

        //工作地址校验
        int workAddr = 1;
        String workCity = workCityPicker.getText().toString(); //工作城市
        if (TextUtils2.isBlank(workCity)) {
            workAddr = 0;
            msgs.add("请选择工作地址");
        }

        //填写工作地址
        String workAddress = workAddressEdit.getTag().toString().trim();
        // Same rules as the living address: the tag text is trimmed and needs at least 5
        // characters.
        if (TextUtils2.isBlank(workAddress)) {
            workAddr = 0;
            msgs.add("请填写详细工作地址");
        } else if (workAddress.length() < 5) {
            workAddr = 0;
            msgs.add("请填写详细工作地址");
        }

        //校验通过
        if (workAddr != 0) {
            hideWorkAddressTips();//线条
            companyDivider.setVisibility(View.VISIBLE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (msgs.size() == 2) {
                sb.append("请选择工作地址");
            } else {
                sb.append(msgs.get(0));
            }

            showWorkAddressTips(sb.toString(), true);
            companyDivider.setVisibility(View.GONE);
        }
        msgs.clear();

        //公司名称 / 电话 / 收入来源
        int companyCheck = 1;
        // Entries are 0 company name, 1 company phone, 2 income source; each stays true unless its
        // check below fails.
        boolean[] isPass = {true, true, true};
        String[] errorTips = new String[isPass.length];
        // This local companyName shadows the field of the same name, which holds the saved value
        // compared in isAddressChanged.
        String companyName = companyNameEdit.getTag().toString().trim();
        if (TextUtils2.isBlank(companyName)) {
            companyCheck = 0;
            isPass[0] = false;
            errorTips[0] = getString(R.string.basic_personal_fragment_company_error);
        } else if (companyName.length() < 3) {
            companyCheck = 0;
            isPass[0] = false;
            errorTips[0] = getString(R.string.basic_personal_fragment_company_error);
        }

        // The phone is read from the visible text, which has no tag and is only set in the "-"
        // joined format.
        String companyPhone = companyPhoneView.getText().toString().trim();
        if (TextUtils2.isBlank(companyPhone)) {
            companyCheck = 0;
            isPass[1] = false;
            errorTips[1] = getString(R.string.basic_personal_fragment_telphone_error);
        }

        if (TextUtils2.isBlank(incomePicker.getText().toString().trim())) {
            companyCheck = 0;
            isPass[2] = false;
            errorTips[2] = getString(R.string.basic_personal_fragment_income_error);
        }

        if (companyCheck != 0) {
            hideCompanyNameTips();
        } else {
            //显示单位名称 / 电话 / 收入来源的错误提示
            int errorIndex = firstInvalidIndex(isPass);

            // E.g. name valid, phone missing, income valid gives isPass {true, false, true},
            // errorIndex 2 and the phone message; the tip then hides once a valid phone is
            // confirmed in the popup.
            showCompanyNameTips(errorMessageFor(isPass), true, errorIndex, isPass);
        }

        //家庭地址 / 工作地址 / 单位信息全部通过情况下才可以发送请求
        if (homeAddr == 0 || workAddr == 0 || companyCheck == 0) {
            return;
        }

        //重复提交校验
        if (openAccountFlagView.getStatus(2) == 3 &&
                !isAddressChanged(livePlace, address, workCity, workAddress, companyName, companyPhone)) {
            // Status 3 for step 2 together with no change (and the modify flag off) ends with a
            // toast, and no request is sent.
            showToast(R.string.base_not_modify_tips);
            return;
        }

        //设置参数
        ParamBundle request = new ParamBundle(liveCityCode,address,workCityCode,workAddress);
        request.extra1 = companyName;
        String[] phone = companyPhone.split("-");
        request.extra2 = phone[0];
        request.extra3 = phone[1];
        if (phone.length > 2) {
            request.extra4 = phone[2];
        }
        // After this the in-memory records are updated through saveAddressRecords and the request
        // goes out; the records are written to the database only in onMessage on success.
        request.extra5 = selectedIncome;

        //先更新本地记录，提交成功后再保存
        saveAddressRecords(address, workAddress, companyName, companyPhone);

        //加载loading提示框
        showMessage(R.string.base_dialog_text_submit);
        //执行提交手续
        accountApi.submitAddress(request);
    }
    /**
     * 校验单位电话
     *
     * @return true 电话校验通过
     */
    private boolean validateCompanyPhone() {
        // Checks run in order area code, number, then extension, stopping at the first failure
        // with a toast and focus on that field. Only lengths are checked: area code 3–4
        // characters, number 7–8; the extension is not checked.
        boolean pass = false;
        String phoneArea = phoneAreaEdit.getText().toString().trim();
        if (TextUtils2.isBlank(phoneArea)) {
            showToast(R.string.basic_personal_fragment_company_phone_are_null);
            phoneAreaEdit.requestFocus();
        } else {
            // E.g. an area code "01" fails, "010" and "0571" pass, and "05710" fails again.
            if (phoneArea.length() < 3 || phoneArea.length() > 4) {
                showToast(R.string.basic_personal_fragment_company_phone_are_null);
                phoneAreaEdit.requestFocus();
            } else {
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                if (TextUtils2.isBlank(phoneNumber)) {
                    showToast(R.string.basic_personal_fragment_company_phone_number_null);
                    phoneNumberEdit.requestFocus();
                } else {
                    if (phoneNumber.length() < 7 || phoneNumber.length() > 8) {
                        showToast(R.string.basic_personal_fragment_company_phone_number_null);
                        phoneNumberEdit.requestFocus();
                    } else {
                        String phoneExt = phoneExtEdit.getText().toString().trim();
                        if (!TextUtils2.isBlank(phoneExt)) {
                            // On success the joined text is written to companyPhoneView, e.g.
                            // "0571", "87654321" and an empty extension give "0571-87654321".
                            companyPhoneView.setText(phoneArea + "-" + phoneNumber + "-" + phoneExt);
                        } else {
                            companyPhoneView.setText(phoneArea + "-" + phoneNumber);
                        }

                        pass = true;
                    }
                }
            }
        }

        return pass;
    }
    /**
     * 显示单位电话号码设置框
     */
    private void showCompanyPhonePopup() {
        // A new popup is built on each call, and the three input fields are reassigned to its
        // inputs; validateCompanyPhone reads those fields, so it works only after this method has
        // run.
        final PhonePopup popup = new PhonePopup(activity);
        popup.showAtLocation((View) activity.findViewById(R.id.basic_info_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The window is dimmed to alpha 0.7 while the popup is open.
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the keyboard is hidden and the window alpha goes back to 1, whether
                // the popup closed through confirm or otherwise.
                NetworkUtils.hideSoftInput(activity);
                windowParams = activity.getWindow().getAttributes();
                windowParams.alpha = 1;
                activity.getWindow().setAttributes(windowParams);
            }
        });

        //初始化变量
        phoneAreaEdit = popup.getPhoneAreaInput();
        // These fields keep pointing at the last popup's inputs after it closes; gotoLogin writes
        // into them only when they are not null.
        phoneNumberEdit = popup.getPhoneNumberInput();
        phoneExtEdit = popup.getPhoneExtensionInput();

        //监听电话设置器确认
        popup.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCompanyPhone()) {
                    clearFieldFocus();

                    /*** 提示信息交互 *****/
                    Object tagObject = companyNameTips.getTag();
                    // The company tip is hidden only when its tag is 2, the phone index from
                    // submitBasicInfo or showServerErrors, so a name or income error stays
                    // visible.
                    if (tagObject != null && tagObject instanceof Integer &&
                            (int) tagObject == 2) {
                        companyNameTips.setVisibility(View.GONE);
                    }

                    companyPhoneView.setTextColor(getResources().getColor(R.color.black_general_title));
                    popup.dismiss();
                }
            }
        });

        //已有号码时回填到输入框
        String companyPhoneText = companyPhoneView.getText().toString();
        if (!TextUtils2.isBlank(companyPhoneText)) {
            // The existing text is split on "-" into area, number and an optional extension, the
            // reverse of the join in validateCompanyPhone and gotoLogin.
            String[] phone = companyPhoneText.split("-");
            phoneAreaEdit.setText(phone[0]);
            phoneNumberEdit.setText(phone[1]);
            if (phone.length > 2) {
                phoneExtEdit.setText(phone[2]);
            }
        }
    }
    /**
     * 初始化城市选择控件
     */
    private void initCityPicker() {
        // The popup is built once; its listener decides the target side from addressTarget at the
        // moment of selection, not at construction.
        if (cityPickerPopup == null) {
            cityPickerPopup = new AreaPickerPopup(activity, provinceList, cityList, districtList);
            cityPickerPopup.setOnAreaSelectedListener(new AreaPickerPopup.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String provinceCode, String provinceName, String cityCode,
                                           String cityName, String areaCode, String areaName) {
                    // With no city name the province code is used as the city code; with no
                    // district name that city code is stored and marked city-only. E.g. province
                    // and city without district stores the city code with cityOnly true, and a
                    // province-only pick stores the province code.
                    if (TextUtils2.isBlank(cityName)) {
                        cityCode = provinceCode;
                    }
                    String code = areaCode;
                    boolean cityOnly;
                    if (!TextUtils2.isBlank(areaName)) {
                        cityOnly = false;
                    } else {
                        //没有区时只保存到市
                        cityOnly = true;
                        code = cityCode;
                    }

                    storeCityCode(code, cityOnly);

                    // Both branches show the same joined text; they differ only in which detail
                    // layout becomes visible.
                    if (addressTarget == 1) {
                        showSelectedAddress(provinceName, cityName, areaName);
                        myAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        showSelectedAddress(provinceName, cityName, areaName);
                        workAddressLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     *
     * 显示收入来源选择框
     */
    private void showIncomePicker() {
        // Built once with the incomeTypes list; onClick only reaches this when that list is not
        // empty.
        if (incomePickerPopup == null) {
            incomePickerPopup = new IncomePickerPopup(activity, incomeTypes);
            incomePickerPopup.setListener(new IncomePickerPopup.OnIncomeSelectedListener() {
                @Override
                public void onSelected(String id, String type) {
                    clearFieldFocus();
                    selectedIncome = id;
                    incomePicker.setText(type);
                    incomePicker.setTextColor(getResources().getColor(R.color.black_general_title));

                    /*** 提示信息交互 ***/
                    Object tagObject = companyNameTips.getTag();
                    if (tagObject != null && tagObject instanceof Integer &&
                            (int) tagObject == 3) {
                        companyNameTips.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The popup is told the current selection before it is shown, so it opens on the saved or
        // last chosen income.
        incomePickerPopup.showSelected(selectedIncome);
        incomePickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * 加载收入来源
     */
    private void loadIncomeTypes() {
        // Reuses the same list instance on reload; it stays empty when the income table has no
        // rows.
        if (incomeTypes == null) {
            incomeTypes = new ArrayList<>();
        }
        incomeTypes.clear();
        List<IncomeTypeRecord> items = IncomeTypeRecord.listAll(IncomeTypeRecord.class);
        if (CollectionUtils.isNotEmpty(items)) {
            incomeTypes.addAll(items);
        }
    }

    /**
     *
     * 加载已保存的基础信息并回显
     */
    void gotoLogin() {
        // "from" defaults to 2 when the intent has no such extra, and statusList is applied only
        // when it has exactly five entries.
        if (activity.getIntent() != null) {
            int from = activity.getIntent().getIntExtra("from", 2);
            openAccountFlagView.setFrom(from);
            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            if (statusList != null && statusList.size() == 5) {
                openAccountFlagView.setStatusList(statusList, 2);
            }
        }


        //查询用户基础信息情况
        addressRecords = AddressUserRecord.find(AddressUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());

        //不存在信息
        if (addressRecords.size() == 0) {
            // Without saved records both detail rows stay hidden until a city is picked, and all
            // tips are hidden.
            myAddressLayout.setVisibility(View.GONE);
            workAddressLayout.setVisibility(View.GONE);

            hideAllTips();

            //检测GPS权限
            checkLocationPermission();
        } else {
            // Records with addrtype 1 fill the living side; any other type fills the work side,
            // including company, phone and income. The displayed text joins province, city and
            // district names with single spaces.
            for (AddressUserRecord item : addressRecords) {
                String province = RecordLookup.getAreaName(item.addrprovince);
                String city = RecordLookup.getAreaName(item.addrcity);
                String area = RecordLookup.getAreaName(item.addrarea);
                StringBuilder addr = new StringBuilder(province).
                        append(" ").append(city).append(" ").append(area);
                if (item.addrtype == 1) {
                    liveCityPicker.setText(addr.toString());

                    // A blank district means the record was saved at city level, so the city code
                    // is kept and the city-only flag set to match saveAddressRecords.
                    if (TextUtils2.isBlank(item.addrarea)) {
                        liveCityCode = item.addrcity;
                        liveCityIsCityOnly = true;
                    } else {
                        liveCityCode = item.addrarea;
                    }

                    //提交的用户居住地址
                    liveAddressText = addr.toString();
                    homeFullAddress = item.fulladdr;

                } else {
                    workCityPicker.setText(addr.toString());

                    if (TextUtils2.isBlank(item.addrarea)) {
                        workCityCode = item.addrcity;
                        workCityIsCityOnly = true;
                    } else {
                        workCityCode = item.addrarea;
                    }

                    workAddressText = addr.toString();
                    workFullAddress = item.fulladdr;
                    companyName = item.companyname;
                    // Both fields start equal, so isAddressChanged sees no income change until a
                    // different income is picked.
                    originalIncome = selectedIncome = item.income;
                    StringBuilder companyPhone = new StringBuilder(item.companyzone).append("-").append(item.comptelephone);
                    if (!TextUtils2.isBlank(item.compextensionnum)) {
                        companyPhone.append("-").append(item.compextensionnum);
                    }
                    companyPhoneView.setText(companyPhone.toString());
                    companyPhoneText = companyPhone.toString();
                    // The phone inputs are null until a phone popup has been opened; the popup
                    // refills itself from companyPhoneView in any case.
                    if (phoneAreaEdit != null) {
                        phoneAreaEdit.setText(item.companyzone);
                    }
                    if (phoneNumberEdit != null) {
                        phoneNumberEdit.setText(item.comptelephone);
                    }
                    if (phoneExtEdit != null) {
                        phoneExtEdit.setText(item.compextensionnum == null ? "" : item.compextensionnum);
                    }
                    incomePicker.setText(RecordLookup.getIncomeTypeName(selectedIncome));

                }
            }

            //如果提示信息存在，只显示存在提示信息的情况
            ErrorInfo error = ErrorInfoCache.getInstance().getError(2);
            // Tips stored in ErrorInfoCache under 2 replace the default hidden state; with no
            // cached details all tips are hidden.
            if (error == null || error.errorDetails == null) {
                hideAllTips();
            } else {
                showServerErrors(error.errorDetails);
            }

            //检测GPS权限
            checkLocationPermission();

            // A "from" value of 4 hides the progress bar.
            if (openAccountFlagView.getFrom() == 4) {
                openAccountFlagView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 消息处理
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // The result is taken from msg.obj as a DynaCommonResult, and only retcode 200 counts as
        // success; any other code shows the server message and keeps the page open.
        if (msg.what == 1073741825) {
            //提交基础信息请求回调
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            //提交失败
            if (200 != result.retcode) {
                showToast(result.msg); //显示异常信息
            } else {
                //保存提交数据以便再次回显
                showToast(R.string.basic_personal_fragment_save_success); //提交成功

                //保存用户基础信息
                AddressUserRecord.saveInTx(addressRecords);
                // The records changed by saveAddressRecords during submitBasicInfo are written in
                // one transaction just above; tryAdvance(2) then gives canJumpNext, which decides
                // below whether TemplateActivity opens with 14.
                boolean canJumpNext = openAccountFlagView.tryAdvance(2);

                int mHomeStatus = ConfigManager.getInt("home_status");
                boolean mIsModifyFlag = ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
                // The home update broadcast with 5 is sent when "from" is 3 or 4, the
                // IS_MODIFY_FOR_NO_REASON flag is set, or home_status is 5.
                if (openAccountFlagView.getFrom() == 3 ||
                        openAccountFlagView.getFrom() == 4 ||
                        mIsModifyFlag || mHomeStatus == 5) {

                    AppUiHelper.sendHomeUpdateBroadcast(activity, 5);

                    // canJumpNext comes from tryAdvance(2). When it is false and the source is
                    // neither 1, 2 nor 4, TemplateActivity is opened with 14 before the page closes.
                    // Source 1 is handled by the block below.
                    if (!canJumpNext && openAccountFlagView.getFrom() != 1 &&
                            openAccountFlagView.getFrom() != 2 &&
                            openAccountFlagView.getFrom() != 4) {
                        FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                    }
                }

                // Whatever path runs above, a successful submit always ends with the activity
                // finishing.
                if (!canJumpNext && openAccountFlagView.getFrom() == 1) {
                    FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                }

                activity.finish();
            }

        } else if (msg.what == 1073741826) {
            showToast(R.string.base_server_error_tip); //请求错误
        } else if (msg.what == MSG_SHOW_HINT) {
            if (msg.obj != null && (msg.obj instanceof Integer)) {
                // The Integer sent by TipFocusListener selects which field gets its cursor moved
                // to the end; values other than 1 to 3 are ignored.
                int tag = (int) msg.obj;
                if (tag == 1) {
                    AppUiHelper.moveCursorToEnd(homeAddressEdit);
                } else if (tag == 2) {
                    AppUiHelper.moveCursorToEnd(workAddressEdit);
                } else if (tag == 3) {
                    AppUiHelper.moveCursorToEnd(companyNameEdit);
                }
            }

        } else if (msg.what == MSG_INIT_AREA_DATA) {
            // msg.obj carries the Boolean passed to HomeDataParser.loadAreaData's callback. On failure the page
            // closes, because the pickers cannot work without area data.
            boolean isSuccess = (boolean) msg.obj;
            // The loading dialog is closed before loadAreaData runs again; this time the province
            // query finds rows and the rest of the page setup follows.
            if (isSuccess) {
                dismissLoading();
                loadAreaData();
            } else {
                //关闭页面
                showToast("初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        }
    }
    /**
     * 保存用户基础信息
     *
     * @param address
     * @param workAddress
     * @param companyName
     * @param companyPhone
     */
    void saveAddressRecords(String address, String workAddress, String companyName, String companyPhone) {
        // 账号id
        String accountId = UserContext.getUser().getAccountId();

        //两条记录类型重复时，纠正为居住地/工作地各一条
        if (addressRecords.size() >= 2) {
            // When two records share a type, the second becomes work or the first becomes living,
            // so the loop below updates both sides, e.g. types {1, 1} become {1, 2} and {2, 2}
            // become {1, 2}.
            if (addressRecords.get(0).addrtype == 1 &&
                    addressRecords.get(1).addrtype == 1) {
                addressRecords.get(1).addrtype = 2;
            } else if (addressRecords.get(0).addrtype == 2 &&
                    addressRecords.get(1).addrtype == 2) {
                addressRecords.get(0).addrtype = 1;
            }
        }
        //当是未添加任何信息的情况，则初始化居住地/工作地
        if (addressRecords.size() == 0) {
            // With no saved records two new ones are built. For a city-only code the area record
            // is the code itself; otherwise it is the district's parent, so area.areacode is the
            // city code and area.parentcode the province code.
            addressRecords = new ArrayList<>();
            AreaRecord area = liveCityIsCityOnly ? RecordLookup.findAreaRecord(liveCityCode)
                    : RecordLookup.findAreaRecord(RecordLookup.getAreaParentCode(liveCityCode));
            AddressUserRecord userRecord =
                    new AddressUserRecord(accountId, liveCityIsCityOnly ? "" : liveCityCode, area.areacode, area.parentcode, address, 1);
            addressRecords.add(userRecord);

            // phone[0] is held in compExtensionNum and passed in that position to the constructor;
            // the update branch below writes the same value to companyzone, while phone[2], when
            // present, goes to compextensionnum.
            String[] phone = companyPhone.split("-");
            String compExtensionNum = phone[0];
            String compTelePhone = phone[1];
            String compExt = "";
            if (phone.length > 2) {
                compExt = phone[2];
            }

            area = workCityIsCityOnly ? RecordLookup.findAreaRecord(workCityCode)
                    : RecordLookup.findAreaRecord(RecordLookup.getAreaParentCode(workCityCode));
            userRecord = new AddressUserRecord(accountId, workCityIsCityOnly ? "" : workCityCode, area.areacode, area.parentcode, workAddress, 2,
                    compExtensionNum, compTelePhone, compExt, companyName);
            userRecord.income = selectedIncome;
            addressRecords.add(userRecord);
        } else {
            // Otherwise each record is updated in place by its type, and types other than 1 and 2
            // are left as they are.
            for (int i = 0; i < addressRecords.size(); i++) {
                if (addressRecords.get(i).addrtype == 1) {
                    AreaRecord area;
                    if (liveCityIsCityOnly) {
                        area = RecordLookup.findAreaRecord(liveCityCode);
                    } else {
                        area = RecordLookup.findAreaRecord(RecordLookup.getAreaParentCode(liveCityCode));
                    }
                    // A record keeps its old values when the area lookup returns null.
                    if (area != null) {
                        if (liveCityIsCityOnly) {
                            addressRecords.get(i).addrarea = "";
                        } else {
                            addressRecords.get(i).addrarea = liveCityCode;
                        }
                        addressRecords.get(i).addrcity = area.areacode;
                        addressRecords.get(i).addrprovince = area.parentcode;

                        addressRecords.get(i).fulladdr = address;
                        addressRecords.get(i).addrtype = 1;
                    }
                } else if (addressRecords.get(i).addrtype == 2) {
                    String[] phone = companyPhone.split("-");
                    String compExtensionNum = phone[0];
                    String compTelePhone = phone[1];
                    String compExt = "";
                    if (phone.length > 2) {
                        compExt = phone[2];
                    }

                    AreaRecord area;
                    if (workCityIsCityOnly) {
                        area = RecordLookup.findAreaRecord(workCityCode);
                    } else {
                        area = RecordLookup.findAreaRecord(RecordLookup.getAreaParentCode(workCityCode));
                    }
                    if (area != null) {
                        if (workCityIsCityOnly) {
                            addressRecords.get(i).addrarea = "";
                        } else {
                            addressRecords.get(i).addrarea = workCityCode;
                        }
                        addressRecords.get(i).addrcity = area.areacode;
                        addressRecords.get(i).addrprovince = area.parentcode;

                        addressRecords.get(i).fulladdr = workAddress;
                        addressRecords.get(i).companyname = companyName;
                        addressRecords.get(i).compextensionnum = compExt;
                        addressRecords.get(i).comptelephone = compTelePhone;
                        addressRecords.get(i).companyzone = compExtensionNum;
                        addressRecords.get(i).addrtype = 2;
                        addressRecords.get(i).income = selectedIncome;
                    }
                }
            }
        }
    }
    /**
     * 显示家庭地址提示
     * @param text  提示文本
     * @param error 是否错误
     */
    void showHomeAddressTips(String text, boolean error) {
        // Error mode turns both the edit text and the tip red with the error icon; hint mode uses
        // black text, a blue tip and the blue icon.
        if (error) {
            homeAddressEdit.setTextColor(getResources().getColor(R.color.red_general_error));
            homeAddressTips.setTextColor(getResources().getColor(R.color.red_general_error));
            homeAddressTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_la_cav), null, null, null);
        } else {
            homeAddressEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            homeAddressTips.setTextColor(getResources().getColor(R.color.blue_general_lable));
            homeAddressTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_blue_cav), null, null, null);
        }

        homeAddressTips.setText(text);
        homeAddressTips.setVisibility(View.VISIBLE);
    }
    /**
     * 显示工作单位信息提示
     * @param text    提示文本
     * @param error   是否错误
     * @param msgType 提示类型，存入提示控件的 tag
     * @param isPass  单位名称 / 电话 / 收入来源的校验结果
     */
    void showCompanyNameTips(String text, boolean error, int msgType, boolean[] isPass) {
        // In error mode the income picker color is left as it is; only the hint branch resets it
        // to black.
        if (error) {
            companyNameTips.setTextColor(getResources().getColor(R.color.red_general_error));
            companyNameTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_la_cav), null, null, null);

            // A null or wrong-length isPass, as from showServerErrors paths without results,
            // resets name and phone to black; otherwise each turns red where its entry is false.
            if (isPass == null || isPass.length != 3) {
                //没有校验结果时恢复默认颜色
                companyNameEdit.setTextColor(getResources().getColor(R.color.black_general_title));
                companyPhoneView.setTextColor(getResources().getColor(R.color.black_general_title));
            } else {
                companyNameEdit.setTextColor(getResources().
                        getColor(isPass[0] ? R.color.black_general_title : R.color.red_general_error));
                companyPhoneView.setTextColor(getResources().
                        getColor(isPass[1] ? R.color.black_general_title : R.color.red_general_error));
            }
        } else {
            companyNameEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            companyPhoneView.setTextColor(getResources().getColor(R.color.black_general_title));
            incomePicker.setTextColor(getResources().getColor(R.color.black_general_title));
            companyNameTips.setTextColor(getResources().getColor(R.color.blue_general_lable));
            companyNameTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_blue_cav), null, null, null);
        }

        // The divider between work and company sections hides while the work tip is visible, so
        // only one separator shows.
        if (workAddressTips.getVisibility() == View.VISIBLE) {
            companyDivider.setVisibility(View.GONE);
        } else {
            companyDivider.setVisibility(View.VISIBLE);
        }

        // The tag keeps the index of the failing field so the phone popup (2) and income picker
        // (3) can hide the tip once that field is fixed.
        companyNameTips.setTag(msgType);
        companyNameTips.setText(text);
        companyNameTips.setVisibility(View.VISIBLE);
    }
    /**
     * 显示服务器设置的错误
     * @param errDetails 错误信息表详
     */
    void showServerErrors(List<ErrorDetailInfo> errDetails) {
        // Codes "1" and "2" show the address tips directly; "3" and "4" mark name and phone as
        // failed and keep their text. Code "5" and any other code change nothing.
        String companyError = "";
        String phoneError = "";
        boolean[] isPass = {true, true, true};
        boolean phoneFlag = false;
        boolean companyFlag = false;
        for (ErrorDetailInfo item : errDetails) {
            if ("1".equals(item.code)) {
                showHomeAddressTips(item.desc, true);
            } else if ("2".equals(item.code)) {
                showWorkAddressTips(item.desc, true);
            } else if ("3".equals(item.code)) {
                companyError = item.desc;
                isPass[0] = false;
                companyFlag = true;
            } else if ("4".equals(item.code)) {
                phoneError = item.desc;
                isPass[1] = false;
                phoneFlag = true;
            } else if ("5".equals(item.code)) {
            }
        }

        // Only one company tip can show: a name error wins over a phone error, with tag 1 or 2.
        // E.g. details with only code "4" show the phone text with tag 2 and the phone in red.
        if (companyFlag) {
            showCompanyNameTips(companyError, true, 1, isPass);
        } else if (phoneFlag) {
            showCompanyNameTips(phoneError, true, 2, isPass);
        }
    }
    /**
     * 判断地址是否改变
     *
     * @param livePlace
     * @param address
     * @param workCity
     * @param workAddress
     * @param companyName
     * @param companyPhone
     * @return true 有改动或需要强制修改
     */
    boolean isAddressChanged(String livePlace, String address, String workCity, String workAddress,
                             String companyName, String companyPhone) {
        // True if any of the six texts differs from the loaded value, or an income is set and
        // differs from originalIncome, or the IS_MODIFY_FOR_NO_REASON flag is set; a null
        // selectedIncome counts as unchanged. E.g. all equal and the flag off gives false.
        return !(liveAddressText.equals(livePlace) &&
                homeFullAddress.equals(address) &&
                workAddressText.equals(workCity) &&
                workFullAddress.equals(workAddress) &&
                this.companyName.equals(companyName) &&
                companyPhoneText.equals(companyPhone) &&
                (selectedIncome == null || selectedIncome.equals(originalIncome)))
                ||
                ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
    }
    /**
     * 恢复输入框上的文本
     */
    void restoreFieldTexts() {
        // Each text is set in a global layout listener, so it runs after the field has been laid
        // out, and setFieldValue then fills both tag and visible text.
        if (TextUtils2.isNotBlank(homeFullAddress)) {
            ViewTreeObserver vto = homeAddressEdit.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setFieldValue(homeAddressEdit, homeFullAddress);
                    // The listener removes itself so the text is set only on the first layout
                    // pass, not on every later one.
                    homeAddressEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        if (TextUtils2.isNotBlank(workFullAddress)) {
            ViewTreeObserver vto = workAddressEdit.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setFieldValue(workAddressEdit, workFullAddress);
                    workAddressEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        if (TextUtils2.isNotBlank(companyName)) {
            ViewTreeObserver vto = companyNameEdit.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setFieldValue(companyNameEdit, companyName);
                    companyNameEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }
    /**
     * 显示工作地址提示
     * @param text  提示文本
     * @param error 是否错误
     */
    void showWorkAddressTips(String text, boolean error) {
        // Mirrors showHomeAddressTips for the work address, except that it also hides the divider
        // below the work section.
        if (error) {
            workAddressEdit.setTextColor(getResources().getColor(R.color.red_general_error));
            workAddressTips.setTextColor(getResources().getColor(R.color.red_general_error));
            workAddressTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_la_cav), null, null, null);
        } else {
            workAddressEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            workAddressTips.setTextColor(getResources().getColor(R.color.blue_general_lable));
            workAddressTips.setCompoundDrawablesWithIntrinsicBounds(getResources().
                    getDrawable(R.mipmap.ic_blue_cav), null, null, null);
        }

        // Hidden in both modes; hideWorkAddressTips shows it again.
        companyDivider.setVisibility(View.GONE);

        workAddressTips.setText(text);
        workAddressTips.setVisibility(View.VISIBLE);
    }
    /**
     * 检查地理位置权限
     */
    void checkLocationPermission() {
        // Three outcomes: if the GPS status for this account is not uploaded and GPS is off, the
        // GPS dialog opens; otherwise, without fine location, the permission is requested with
        // code 1, answered in onRequestPermissionsResult; otherwise DeviceService starts.
        if (!GpsStatusRecord.isUpload(UserContext.getUser().getAccountId())
                && !NetworkUtils.isGpsEnabled(activity)) {
            showLocationSettingsDialog();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            startLocationService();
        }
    }
    /**
     * tip 监听器
     */
    private class TipFocusListener implements View.OnFocusChangeListener {
        /**
         * On focus gain the full text comes back from the tag, a hint tip shows and MSG_SHOW_HINT
         * asks onMessage to move the cursor; on focus loss the trimmed text is saved to the tag
         * and the visible text shortened, so the tag holds what the user typed.
         */
        private int mode = 1;

        /**
         * 构造器
         * @param mode 1：居家地址 2：工作地址 3：公司名称
         */
        public TipFocusListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Setting the visible text to the tag content undoes the ellipsizing done when focus
            // was lost.
            if (hasFocus) {
                if (mode == 1) {
                    showHomeAddressTips(getString(R.string.basic_info_fragment_home_address_tips), false);
                    String address = homeAddressEdit.getTag().toString().trim();
                    homeAddressEdit.setText(address);
                    sendMessage2(MSG_SHOW_HINT, 1);
                } else if (mode == 2) {
                    showWorkAddressTips(getString(R.string.basic_info_fragment_company_address_tips), false);
                    String address = workAddressEdit.getTag().toString().trim();
                    workAddressEdit.setText(address);
                    sendMessage2(MSG_SHOW_HINT, 2);
                } else if (mode == 3) {
                    showCompanyNameTips(getString(R.string.basic_personal_fragment_company_hint), false, 1, null);
                    String companyName = companyNameEdit.getTag().toString().trim();
                    companyNameEdit.setText(companyName);
                    sendMessage2(MSG_SHOW_HINT, 3);
                }
            } else {
                // The tag is written before the text is shortened, so validation always sees the
                // untruncated input.
                if (mode == 1) {
                    hideHomeAddressTips();
                    String address = homeAddressEdit.getText().toString().trim();
                    homeAddressEdit.setTag(address);
                    address = AppUiHelper.ellipsizeText(address, homeAddressEdit);
                    homeAddressEdit.setText(address);
                } else if (mode == 2) {
                    hideWorkAddressTips();
                    String address = workAddressEdit.getText().toString().trim();
                    workAddressEdit.setTag(address);
                    address = AppUiHelper.ellipsizeText(address, workAddressEdit);
                    workAddressEdit.setText(address);
                } else if (mode == 3) {
                    hideCompanyNameTips();
                    String companyName = companyNameEdit.getText().toString().trim();
                    companyNameEdit.setTag(companyName);
                    companyName = AppUiHelper.ellipsizeText(companyName, companyNameEdit);
                    companyNameEdit.setText(companyName);
                }
            }
        }
    }
    @Override
    protected void initView() {
        // Fetches the AddressService that submitBasicInfo uses to send the request.
        accountApi = ServiceRegistry.getService(AddressService.class);
    }
    /**
     * Used when no saved record exists or no cached server errors are found.
     */
    void hideAllTips() {
        homeAddressTips.setVisibility(View.GONE);
        workAddressTips.setVisibility(View.GONE);
        companyNameTips.setVisibility(View.GONE);
    }
    void hideHomeAddressTips() {
        homeAddressTips.setVisibility(View.GONE);
    }
    void hideWorkAddressTips() {
        workAddressTips.setVisibility(View.GONE);
        // Restores the divider that showWorkAddressTips hid.
        companyDivider.setVisibility(View.VISIBLE);
    }
    void hideCompanyNameTips() {
        companyNameTips.setVisibility(View.GONE);
    }
    /**
     * For "from" 1 or 3 TemplateActivity is opened with 14 before the page finishes; other values
     * just finish.
     */
    void exitPage() {

        //销毁页面
        if (openAccountFlagView.getFrom() == 1 ||
                openAccountFlagView.getFrom() == 3) {
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }
        activity.finish();
    }
    /**
     * The cancel-side button leaves through exitPage, while the ok-side button only closes the
     * dialog and keeps the user on the page.
     */
    void showLeaveDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessage(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                exitPage();
            }
        });

        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Clearing focus runs TipFocusListener's focus-loss branch, which stores the typed text in the
     * tag; onClick calls this first so submitBasicInfo reads current tags.
     */
    void clearFieldFocus() {
        // 清理焦点
        homeAddressEdit.clearFocus();
        workAddressEdit.clearFocus();
        companyNameEdit.clearFocus();
    }
    /**
     * 显示GPS 提示框
     */
    void showLocationSettingsDialog() {
        // Built once; the cancel button only closes it, and onResume closes it once GPS is found
        // enabled.
        if (gpsPermissionDialog == null) {
            gpsPermissionDialog = new GpsPermissionDialog(activity);
            gpsPermissionDialog.setCancelButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gpsPermissionDialog.dismiss();
                }
            });

            gpsPermissionDialog.setOpenGpsButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Request code 111 is used for both the location settings screen and the
                        // general settings screen, which is tried when no activity handles the
                        // first.
                        startActivityForResult(intent, 111);
                    } catch (ActivityNotFoundException e) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 111);
                    }
                }
            });

        }

        gpsPermissionDialog.show();
    }
    /**
     * 提示去设置中开启定位权限
     */
    void showGpsSettingDialog() {
        // Built once; its button opens the app's own settings page, reached when the permission
        // was permanently denied.
        if (gpsSettingDialog == null) {
            gpsSettingDialog = new AffirmCancelDialog(activity);
            gpsSettingDialog.setMessage(getString(R.string.permission_not_gps_dialog));
            gpsSettingDialog.setOkButton(getString(R.string.base_set),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Set before leaving so onResume dismisses this dialog and checks the
                            // permission again on return.
                            returningFromGpsSettings = true;
                            Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                            startActivity(intent);
                        }
                    });
        }
        gpsSettingDialog.show();
    }

    // ----------------------------------------------------- override method ----------------------------------------------------- ///

    @Override
    public void onBackPressed() {
        // Leaving before step 2 is finished asks for confirmation; otherwise the page exits
        // directly. The click is tracked in both cases.
        if (!openAccountFlagView.isFinished(2)) {
            showLeaveDialog();
        } else {
            exitPage();
        }

        //流程埋点
        trackClick("AE00080");
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared first so any field being edited saves its text into its tag before a
        // picker opens or the form is submitted.
        clearFieldFocus();

        switch (v.getId()) {
            case R.id.header_back: //退出
                onBackPressed();
                break;
            case R.id.tv_basic_fragment_correct_write: //正确填写规则
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_basicinfo_rule_title));
                bundle.putString("url",  ConfigManager.getString("basicinfo_rule_url"));
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00081"); //正确填写规则埋点
                break;
            case R.id.basic_fragment_live_city_picker: //居住 地址选择
                NetworkUtils.hideSoftInput(activity);
                showCityPicker(1);
                trackClick("AE00082"); //居住地址选择埋点
                break;
            case R.id.basic_fragment_my_work_city_picker: //工作 地点选择
                NetworkUtils.hideSoftInput(activity);
                showCityPicker(2);
                trackClick("AE00083"); //工作地址选择埋点
                break;
            case R.id.basic_fragment_company_phone: //单位电话号码
                showCompanyPhonePopup();
                trackClick("AE00084"); //单位电话号码埋点
                break;
            case R.id.basic_fragment_income_picker: // 收入来源选择
                // The income picker opens only when income types were loaded; the click is tracked
                // either way.
                if (CollectionUtils.isNotEmpty(incomeTypes)) {
                    NetworkUtils.hideSoftInput(activity);
                    showIncomePicker();
                }
                trackClick("AE00197"); // 收入来源选择埋点
                break;
            case R.id.base_info_fragment_save: // 提交数据
                submitBasicInfo();
                trackClick("AE00085");  //提交基本信息埋点
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls: the first call inflates and loads data; later calls
        // detach the existing view from its old parent so it can be returned again, since a view
        // can have only one parent.
        if (rootView == null) {
            activity = getActivity();

            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_basic_info, null);
            initViews();
            loadAreaData();
        } else {
            // The cast assumes the parent is a ViewGroup, which holds for any parent that can
            // contain views.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means no answer arrived, so nothing is decided.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A permanent denial leads to the app-settings dialog; any other denial asks for
                // the permission again with the same code 1, so this repeats until the user grants
                // it or denies it permanently.
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showGpsSettingDialog();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            } else {
                startLocationService();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If GPS is on while the GPS dialog is still showing, as after coming back from the
        // location settings, the dialog closes and the permission is checked before starting the
        // location service.
        if (NetworkUtils.isGpsEnabled(activity)) {
            if (gpsPermissionDialog != null && gpsPermissionDialog.isShowing()) {
                gpsPermissionDialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request the permission again.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1
                    );
                } else {
                    startLocationService();
                }

            }
        }

        // After a return from the app settings page the dialog is closed and the flag reset first,
        // so the recheck runs only once per visit.
        if (returningFromGpsSettings) {
            if (gpsSettingDialog != null && gpsSettingDialog.isShowing()) {
                gpsSettingDialog.dismiss();
            }
            returningFromGpsSettings = false;

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Request the permission again.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1
                );
            } else {
                startLocationService();
            }
        }
    }

    /**
     * 启动GPS位置服务
     */
    void startLocationService() {
        // Starts DeviceService with a fixed action and the extras do_type 8 and requestGps 1; it
        // is reached from checkLocationPermission, the permission result and onResume once fine
        // location is granted.
        Intent intent = new Intent(activity, DeviceService.class);
        intent.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 8);
        intent.putExtra("requestGps", 1);
        activity.startService(intent);
    }
}
