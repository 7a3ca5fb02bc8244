/*
 * Collects three emergency contacts for one account: family (type 4), friend (type 6) and
 * colleague (type 7), as a fragment within a step-based flow shown by flagLayout. Tapping a phone
 * field requests contact and call-log permissions and then opens the system contact picker. The
 * picked row is validated and written both into the views and into the in-memory contactRecords
 * list, which is loaded from the local database for the current account. Each name is shown cut to
 * ten characters plus an ellipsis, while the full name, up to fifteen characters, is kept in the
 * EditText's tag, and submit reads that tag. Submit validates all three pairs and uploads them
 * through contactApi. Records are saved and navigation happens only when onMessage receives a
 * success result.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.contact.ContactUploadView;
import com.evsania.hcreditlow.dao.ContactRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.helper.InputFilterHelper;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.OpenAccountFlagLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks and the focus changes of the name fields; each row is keyed by the same
 * contact type that is used as the picker request code.
 */
public class ContactFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Host activity, captured once in onCreateView and used for queries, intents, dialogs and
     * finish.
     */
    private Activity activity;
    /**
     * Inflated once and then reused: later onCreateView calls detach it from its old parent
     * instead of inflating again, so the views keep their text and tags.
     */
    private View rootView;

    /**
     * Resolved in initView; submit calls uploadContacts and the response comes back through
     * onMessage.
     */
    private ContactUploadView contactApi;          //联系人接口API

    private TextView errorView;                                   //错误描述提示文字
    private OpenAccountFlagLinearLayout flagLayout;                 //开户进度View
    private TextView familyPhoneView;                              //显示家人电话号码
    private TextView friendPhoneView;                              //显示朋友电话号码
    private TextView colleaguePhoneView;                           //显示同事电话号码

    private EditText familyNameView;                               //显示家人姓名
    private EditText friendNameView;                               //显示朋友姓名
    private EditText colleagueNameView;                            //显示同事姓名


    /**
     * Created lazily by showPermissionDialog; onResume dismisses it once both permissions are
     * granted.
     */
    private AffirmCancelDialog permissionDialog; // 权限设置弹窗
    /**
     * Shared by applyPickedContact, updateRecords and onMessage; it is edited in memory and
     * written to the database only after a successful upload.
     */
    private List<ContactRecord> contactRecords;             //本地数据库中当前账户的联系人数据
    /**
     * The what code of the message posted from onFocusChange; its obj holds the contact type of
     * the field that gained focus.
     */
    private final int focusMessageWhat = 6666;              // 焦点相关消息标识
    private String savedFamilyName = "";                           //保存家人姓名，判断是否有修改过
    private String savedFamilyPhone = "";                          //保存家人电话号码，判断是否有修改过
    private String savedFriendName = "";                           //保存朋友姓名，判断是否有修改过
    private String savedFriendPhone = "";                          //保存朋友电话号码，判断是否有修改过
    private String savedColleagueName = "";                        //保存同事姓名，判断是否有修改过
    private String savedColleaguePhone;                     //保存同事电话号码，判断是否有修改过

    private int pendingContactType = -1;   //记录请求权限前挑联系人的类型（家人：4，朋友：6，同事：7，-1：无）
    /**
     * While this is true, onResume keeps the permission dialog open even when both permissions are
     * granted.
     */
    private boolean contactReadFailed = false;             //读取联系人是否失败（true：失败，false：成功）

    /**
     * 读取通讯录返回的联系人
     */
    private HashMap<String, String> readContactFromIntent(int resultCode, Intent data) {
        // Only RESULT_OK is read; any other code returns null, which applyPickedContact answers
        // with the permission dialog.
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri uri = data.getData();
                HashMap<String, String> contactMap = new HashMap<String, String>();
                // The projection holds just display name and number, the two values returned under
                // the keys name and number.
                String[] contact = {Phone.DISPLAY_NAME, Phone.NUMBER};
                //查询联系人数据
                cursor = activity.getContentResolver().query(uri, contact, null, null, null);
                // Only the first row is used. A null intent or an empty cursor throws inside the
                // try, which sets contactReadFailed and returns null.
                cursor.moveToFirst();
                //获取电话号码
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                String name = cursor.getString(nameFieldColumnIndex);
                String number = cursor.getString(numberFieldColumnIndex);

                contactMap.put("name", name);
                contactMap.put("number", number);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
                return contactMap;
            } catch (Exception e) {
                // 读取联系人失败
                contactReadFailed = true;
                Logger.d(className, e.getMessage());
            } finally {
                // The isClosed check stops a second close after the early close on older API
                // levels, so an opened cursor is closed once on every path.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 将选中的联系人信息填入输入框；若匹配到已有联系人则覆盖该条，否则新增。
     *
     * @param nameView    显示联系人姓名的 EditText
     * @param phoneView   显示联系人电话的 TextView
     * @param contactMap  通过 {@link #readContactFromIntent} 读取到的联系人信息（可能为 null）
     * @param contactType 联系人类型（4：家人，6：朋友，7：同事）
     */
    private void applyPickedContact(EditText nameView, TextView phoneView, HashMap<String, String> contactMap, int contactType) {
        if (contactMap != null) {
            // A non-null map means the read worked, so the failure flag is reset before
            // validation.
            contactReadFailed = false;
            // 读取的联系人电话号码
            String contactPhone = contactMap.get("number");
            if (TextUtils2.isBlank(contactPhone)) {
                showTip(R.string.contact_fragment_mobile_null_user_tips);
            } else {
                // 去除空格和-号
                contactPhone = contactPhone.replaceAll(" ", "").replaceAll("-", "");
                // The checks run in order, and the first one that fails shows its tip and stops:
                // not a valid phone, then AppUiHelper.isMobileNumber returning true, then the
                // user's own mobile appearing in the number.
                if (!TextUtils2.isValidPhone(contactPhone)) {
                    showTip(R.string.contact_fragment_not_mobile_user_tips);
                } else if (AppUiHelper.isMobileNumber(contactPhone)) {
                    showTip(R.string.contact_fragment_not_mobile_dummy_tips);
                } else if (contactPhone.equals(UserContext.getUser().getMobile()) || contactPhone.indexOf(UserContext.getUser().getMobile()) != -1) { // 不允许选择自己的手机号作为联系人电话号码
                    showTip(R.string.contact_fragment_user_tips_1);
                } else {
                    // The prefix is stripped only after validation, and the stripped form is what
                    // is displayed and stored.
                    contactPhone = AppUiHelper.stripPhonePrefix(contactPhone);
                    ContactRecord contactRecord = null;
                    // The scan keeps each number tied to one contact type and finds the record
                    // that already holds this type; picking the same number again for the same
                    // type is allowed.
                    if (contactRecords.size() > 0) {
                        // 判断是否有重复电话号码
                        for (ContactRecord record : contactRecords) {
                            if (record.contactphone.equals(contactPhone) && record.contacttype != contactType) {
                                showTip(R.string.contact_fragment_mobile_double_tip);
                                // Returning here leaves both the views and the list unchanged.
                                return;
                            }
                            if (record.contacttype == contactType) {
                                contactRecord = record;
                            }
                        }
                    }
                    // An existing record of this type is overwritten in place; otherwise a new
                    // record is appended. Nothing is written to the database here.
                    if (contactRecord != null) {
                        contactRecord.contactname = contactMap.get("name");
                        contactRecord.contactphone = contactPhone;
                    } else {
                        contactRecord = new ContactRecord(UserContext.getUser().getAccountId(), contactMap.get("name"), contactPhone, contactType);
                        contactRecords.add(contactRecord);
                    }

                    phoneView.setText(contactPhone);
                    // The name goes through setTruncatedName so the tag holds the full text that
                    // submit will send.
                    setTruncatedName(nameView, contactRecord.contactname);
                    // Enables the field, which initData disables when no local records exist.
                    nameView.setEnabled(true);
                    if (!TextUtils2.isBlank(contactRecord.contactname)) {
                        // Puts the caret after the displayed text, which may be the shortened form
                        // ending in an ellipsis.
                        nameView.setSelection(nameView.getText().length());
                    }
                    // A successful pick clears any earlier error tip.
                    showError(null);
                }
            }
        } else {
            // 未读取到联系人，引导跳转到系统设置
            showPermissionRationale(Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * 设置联系人姓名显示文本（名称超过 10 个字符时，在第 10 个字符后追加省略号）。
     * 原始名称（最多 15 个字符）保存到 view 的 tag 中。
     */
    private void setTruncatedName(EditText nameView, String name) {
        // Example: a 17-character name is cut to 15 and stored in the tag, then shown as its first
        // 10 characters followed by "..."; a blank name is stored and shown unchanged.
        if (!TextUtils2.isBlank(name) && name.length() > 15) {
            name = name.substring(0, 15);
        }
        // The tag is the value submit reads and onFocusChange restores; the visible text may be
        // shortened.
        nameView.setTag(name);
        if (!TextUtils2.isBlank(name) && name.length() > 10) {
            nameView.setText(name.substring(0, 10).concat("..."));
        } else {
            nameView.setText(name);
        }
    }

    /**
     * 打开系统通讯录选择联系人。
     *
     * @param requestCode 跳转请求码
     */
    private void pickContact(int requestCode) {
        // Focus is cleared first, so a name being edited is committed to its tag through
        // onFocusChange before the picker opens.
        clearFocus();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(Phone.CONTENT_TYPE);
        // The request code equals the contact type, and onActivityResult uses it to choose which
        // row to fill.
        startActivityForResult(intent, requestCode);
        PermissionHelper.startDeviceService(activity, 3);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (activity.getIntent() != null) {
            // The entry point defaults to 2 when the intent has no "from" extra.
            int from = activity.getIntent().getIntExtra("from", 2);
            flagLayout.setFrom(from);

            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            // The status list is applied only when it has exactly five entries; index 3 is the
            // same one used with getStatus, tryAdvance and isFinished.
            if (statusList != null && statusList.size() == 5) {
                flagLayout.setStatusList(statusList, 3);
            }
        }
        // Each stored record of type 4, 6 or 7 fills its row and sets the saved values that
        // isModified compares against.
        contactRecords = ContactRecord.find(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if (contactRecords.size() > 0) {
            for (ContactRecord record : contactRecords) {
                if (record.contacttype == 4) {
                    familyPhoneView.setText(record.contactphone);
                    setTruncatedName(familyNameView, record.contactname);

                    savedFamilyName = record.contactname;
                    savedFamilyPhone = record.contactphone;
                } else if (record.contacttype == 6) {
                    friendPhoneView.setText(record.contactphone);
                    setTruncatedName(friendNameView, record.contactname);

                    savedFriendName = record.contactname;
                    savedFriendPhone = record.contactphone;
                } else if (record.contacttype == 7) {
                    colleaguePhoneView.setText(record.contactphone);
                    setTruncatedName(colleagueNameView, record.contactname);

                    savedColleagueName = record.contactname;
                    savedColleaguePhone = record.contactphone;
                }
            }
            // 显示错误提示
            gotoLogin();
        } else {
            // 本地库无缓存数据，禁用姓名编辑框
            familyNameView.setEnabled(false);
            friendNameView.setEnabled(false);
            colleagueNameView.setEnabled(false);
        }

        // Entry point 4 hides the progress view; the check runs after setFrom, so it sees the
        // intent value or the default.
        if (flagLayout.getFrom() == 4) {
            flagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置控件
     */
    private void initViews() {
        // 标题栏
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_fragment_title);
        // 开户进度
        flagLayout = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);

        familyPhoneView = (TextView) rootView.findViewById(R.id.contact_fragment_my_family_phone);
        familyPhoneView.setOnClickListener(this);

        friendPhoneView = (TextView) rootView.findViewById(R.id.contact_fragment_my_friend_phone);
        friendPhoneView.setOnClickListener(this);

        colleaguePhoneView = (TextView) rootView.findViewById(R.id.contact_fragment_my_colleague_phone);
        colleaguePhoneView.setOnClickListener(this);

        familyNameView = (EditText) rootView.findViewById(R.id.contact_fragment_my_family_name);
        familyNameView.setOnFocusChangeListener(this);

        friendNameView = (EditText) rootView.findViewById(R.id.contact_fragment_my_friend_name);
        friendNameView.setOnFocusChangeListener(this);

        colleagueNameView = (EditText) rootView.findViewById(R.id.contact_fragment_my_colleague_name);
        colleagueNameView.setOnFocusChangeListener(this);

        // The 15 passed here matches the length that setTruncatedName keeps in the tag.
        InputFilterHelper.setInputFilter(activity, familyNameView, 3, 15);
        InputFilterHelper.setInputFilter(activity, friendNameView, 3, 15);
        InputFilterHelper.setInputFilter(activity, colleagueNameView, 3, 15);

        // Empty tags are needed because submit and onFocusChange call getTag().toString() before
        // any name has been set.
        familyNameView.setTag("");
        friendNameView.setTag("");
        colleagueNameView.setTag("");

        errorView = (TextView) rootView.findViewById(R.id.tv_contact_error);
        errorView.setVisibility(View.GONE);

        rootView.findViewById(R.id.contact_fragment_submit).setOnClickListener(this);
    }

    /**
     * 提交
     */
    private void submit() {
        // Full names come from the tags, not the shortened visible text. The rows are checked in
        // the order family, friend, colleague, and only the first problem is shown.
        String familyName = familyNameView.getTag().toString().trim();
        String familyPhone = familyPhoneView.getText().toString();
        if (CollectionUtils.isEmpty(familyName) || CollectionUtils.isEmpty(familyPhone)) { // 家人联系人信息必填
            showTip(R.string.contact_fragment_common_user_tips);
        } else if (TextUtils2.isInteger(familyName.replaceAll(" ", ""))) {
            showTip(R.string.contact_fragment_common_user_format_tips);
        } else {
            String friendName = friendNameView.getTag().toString().trim();
            String friendPhone = friendPhoneView.getText().toString();
            if (CollectionUtils.isEmpty(friendName) || CollectionUtils.isEmpty(friendPhone)) { // 朋友联系人信息必填
                showTip(R.string.contact_fragment_common_user_tips);
            } else if (TextUtils2.isInteger(friendName.replaceAll(" ", ""))) {
                showTip(R.string.contact_fragment_common_user_format_tips);
            } else {
                String colleagueName = colleagueNameView.getTag().toString().trim();
                String colleaguePhone = colleaguePhoneView.getText().toString();
                if (CollectionUtils.isEmpty(colleagueName) || CollectionUtils.isEmpty(colleaguePhone)) {
                    showTip(R.string.contact_fragment_common_user_tips);
                } else if (TextUtils2.isInteger(colleagueName.replaceAll(" ", ""))) {
                    showTip(R.string.contact_fragment_common_user_format_tips);
                } else {
                    // When step 3's status is 3 and none of the six values differs from what was
                    // loaded, submit stops with a not-modified tip instead of uploading.
                    if (flagLayout.getStatus(3) == 3 && !isModified(familyName, familyPhone, friendName, friendPhone, colleagueName, colleaguePhone)) {
                        showTip(R.string.base_not_modify_tips);
                    } else {
                        showMessage(R.string.base_dialog_text_submit);
                        this.errorView.setVisibility(View.GONE);
                        // 拼接参数
                        String p1 = familyName.concat("&").concat(familyPhone);
                        String p2 = friendName.concat("&").concat(friendPhone);
                        String p3 = colleagueName.concat("&").concat(colleaguePhone);
                        // Records change in memory before the upload but are saved only in
                        // onMessage after a 200 result, so a failed upload leaves the database as
                        // it was.
                        updateRecords(familyName, familyPhone, friendName, friendPhone, colleagueName, colleaguePhone);
                        contactApi.uploadContacts(p1, p2, p3);
                    }
                }
            }
        }
    }

    /**
     * 在错误提示区显示缓存的错误描述
     */
    void gotoLogin() {
        // Shows only the desc of the first detail of the cached entry under key 3; a missing entry
        // or an empty detail list leaves the error view unchanged.
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getError(3);
        if (errorInfo != null && errorInfo.errorDetails != null && !errorInfo.errorDetails.isEmpty()) {
            showError(errorInfo.errorDetails.get(0).desc);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // A retcode other than 200 shows the server's message and keeps the page open; 200 saves
        // the records and then picks where to go.
        if (msg.what == 1342177281) { // 请求成功的接口返回
            DynaCommonResult dynaCommonResult = ((DynaCommonResult) msg.obj);
            if (200 != dynaCommonResult.retcode) {
                showToast(dynaCommonResult.msg);
            } else {
                showToast(R.string.contact_fragment_save_success);

                // 保存数据库
                ContactRecord.saveInTx(contactRecords);

                // When tryAdvance returns false, some entry points open TemplateActivity with 14
                // before finishing.
                boolean isUpdateToNext = flagLayout.tryAdvance(3);
                boolean forNOReason = ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
                int homeStatus = ConfigManager.getInt("home_status");
                // Example: from 3 with neither flag sends the home broadcast and, if tryAdvance
                // returned false, opens TemplateActivity; from 4 sends the broadcast but never
                // opens it; from 1 opens it in exactly one of this block or the next check,
                // depending on the flags.
                if (flagLayout.getFrom() == 3 || flagLayout.getFrom() == 4 || forNOReason || homeStatus == 5) {
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 5);
                    if (!isUpdateToNext && flagLayout.getFrom() != 2 && flagLayout.getFrom() != 4) {
                        FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                    }
                }

                if (!isUpdateToNext && flagLayout.getFrom() == 1 && !(forNOReason || homeStatus == 5)) {
                    FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                }
                // The activity finishes after every 200 result, whatever navigation was started.
                activity.finish();
            }

        } else if (msg.what == 1342177282) { // 请求失败
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == focusMessageWhat && msg.obj != null && msg.obj instanceof Integer) {
            int phoneType = (int) msg.obj;
            if (phoneType == 4) {
                AppUiHelper.moveCursorToEnd(familyNameView);
            } else if (phoneType == 6) {
                AppUiHelper.moveCursorToEnd(friendNameView);
            } else if (phoneType == 7) {
                AppUiHelper.moveCursorToEnd(colleagueNameView);
            }
        }
    }

    boolean isModified(String familyName, String familyPhone, String friendName, String friendPhone, String colleagueName, String colleaguePhone) {
        // True when any of the six values differs from the baseline loaded in initData, or when
        // IS_MODIFY_FOR_NO_REASON is set, which lets identical data be submitted again.
        return !savedFamilyName.equals(familyName) || !savedFamilyPhone.equals(familyPhone)
                || !savedFriendName.equals(friendName) || !savedFriendPhone.equals(friendPhone)
                || !savedColleagueName.equals(colleagueName) || !savedColleaguePhone.equals(colleaguePhone)
                || ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
    }

    /**
     * Removing focus fires onFocusChange, which copies the edited text into the tag and shortens
     * the display again; submit depends on this to read the latest edits.
     */
    void clearFocus() {
        familyNameView.clearFocus();
        friendNameView.clearFocus();
        colleagueNameView.clearFocus();
    }

    void showTip(int messageId) {
        // Tips share the inline error view rather than using a toast.
        showError(getString(messageId));
    }

    /**
     * 更新联系人记录列表（若已有则覆盖对应类型的记录，否则新建三条）。
     */
    void updateRecords(String familyName, String familyPhone, String friendName, String friendPhone,
                       String colleagueName, String colleaguePhone) {
        // An empty list is replaced by three new records. Otherwise only existing records of types
        // 4, 6 and 7 are overwritten, and no new record is added in that branch.
        String accountId = UserContext.getUser().getAccountId();
        if (contactRecords.size() == 0) {
            // The field now refers to this new list, which is the one onMessage saves.
            contactRecords = new ArrayList<>();
            ContactRecord contactRecord = new ContactRecord(accountId, familyName, familyPhone, 4);
            contactRecords.add(contactRecord);
            contactRecord = new ContactRecord(accountId, friendName, friendPhone, 6);
            contactRecords.add(contactRecord);
            contactRecord = new ContactRecord(accountId, colleagueName, colleaguePhone, 7);
            contactRecords.add(contactRecord);
        } else {
            // 更新数据
            for (int i = 0; i < contactRecords.size(); i++) {
                if (contactRecords.get(i).contacttype == 4) {
                    contactRecords.get(i).contactname = familyName;
                    contactRecords.get(i).contactphone = familyPhone;
                } else if (contactRecords.get(i).contacttype == 6) {
                    contactRecords.get(i).contactname = friendName;
                    contactRecords.get(i).contactphone = friendPhone;
                } else if (contactRecords.get(i).contacttype == 7) {
                    contactRecords.get(i).contactname = colleagueName;
                    contactRecords.get(i).contactphone = colleaguePhone;
                }
            }
        }
    }

    /**
     * 直接退出页面或者回到状态页面
     */
    void exitPage() {
        // Entry points 1 and 3 return to TemplateActivity with 14 first; every other entry point
        // just finishes.
        if (flagLayout.getFrom() == 1 || flagLayout.getFrom() == 3) {
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        // While step 3 is unfinished the user must confirm leaving; otherwise the page exits at
        // once.
        if (!flagLayout.isFinished(3)) {
            showLeaveDialog();
        } else {
            exitPage();
        }
    }

    /**
     * 显示错误信息，内容为空时隐藏
     */
    void showError(String para) {
        // A null or blank text hides the view, so showError(null) clears the tip.
        if (!TextUtils2.isBlank(para)) {
            errorView.setText(para);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        contactApi = ServiceRegistry.getService(ContactUploadView.class);
    }

    void showPermissionRationale(String permission) {
        // Any permission other than READ_CONTACTS gets the call-log message.
        showPermissionDialog(permission.equals(Manifest.permission.READ_CONTACTS) ? getString(R.string.permission_contact_dialog) : getString(R.string.permission_call_log_dialog));
    }

    void showLeaveDialog() {
        // The cancel button leaves through exitPage, while the OK button only closes the dialog
        // and keeps the user on the page.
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

    void showPermissionDialog(String message) {
        // Built only once; later calls reuse the first dialog along with the message it was given.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(message);
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays up after opening the app settings page, so onResume can
                    // dismiss it when the user returns with the permissions granted.
                    Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored without any tip; codes 4, 6 and 7 map to the family, friend
        // and colleague rows, and focus is cleared again after filling.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 4) {
                applyPickedContact(familyNameView, familyPhoneView,
                        readContactFromIntent(resultCode, data), 4);
                clearFocus();
            } else if (requestCode == 6) {
                applyPickedContact(friendNameView, friendPhoneView,
                        readContactFromIntent(resultCode, data), 6);
                clearFocus();
            } else if (requestCode == 7) {
                applyPickedContact(colleagueNameView, colleaguePhoneView,
                        readContactFromIntent(resultCode, data), 7);
                clearFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                // 埋点
                trackClick("AE00086");
                break;
            case R.id.contact_fragment_my_family_phone:
                // 申请获取通讯录
                pendingContactType = 4;
                // The type is recorded before the request so that onRequestPermissionsResult can
                // open the right picker after a grant; a true return opens the picker at once.
                if (PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                        2)) {
                    // 有手机通讯录权限，直接调跳通讯录
                    pickContact(4);
                }
                // 埋点
                trackClick("AE00087");
                break;
            case R.id.contact_fragment_my_friend_phone:
                // 申请获取通讯录
                pendingContactType = 6;
                if (PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                        2)) {
                    // 有手机通讯录权限，直接调跳通讯录
                    pickContact(6);
                }
                // 埋点
                trackClick("AE00088");
                break;
            case R.id.contact_fragment_my_colleague_phone:
                // 申请获取通讯录
                pendingContactType = 7;
                if (PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                        2)) {
                    // 有手机通讯录权限，直接调跳通讯录
                    pickContact(7);
                }
                // 埋点
                trackClick("AE00089");
                break;
            case R.id.contact_fragment_submit:
                // Clearing focus commits any name being edited into its tag before submit reads
                // the tags.
                clearFocus();
                submit();
                // 埋点
                trackClick("AE00090");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_contact_info, null);
            initViews();
            initData();
        } else {
            // A reused view must be detached from its previous parent before it is returned,
            // because a view cannot have two parents.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus stores the trimmed typed text through setTruncatedName. Gaining focus shows
        // the full tag so the whole name can be edited, then posts a message to move the caret to
        // the end.
        switch (v.getId()) {
            case R.id.contact_fragment_my_family_name:
                if (!hasFocus) {
                    String name = familyNameView.getText().toString().trim();
                    setTruncatedName(familyNameView, name);
                } else {
                    String name = familyNameView.getTag().toString().trim();
                    familyNameView.setText(name);
                    sendMessage2(focusMessageWhat, 4);
                }
                break;
            case R.id.contact_fragment_my_friend_name:
                if (!hasFocus) {
                    String name = friendNameView.getText().toString().trim();
                    setTruncatedName(friendNameView, name);
                } else {
                    String name = friendNameView.getTag().toString().trim();
                    friendNameView.setText(name);
                    sendMessage2(focusMessageWhat, 6);
                }
                break;
            case R.id.contact_fragment_my_colleague_name:
                if (!hasFocus) {
                    String name = colleagueNameView.getText().toString().trim();
                    setTruncatedName(colleagueNameView, name);
                } else {
                    String name = colleagueNameView.getTag().toString().trim();
                    colleagueNameView.setText(name);
                    sendMessage2(focusMessageWhat, 7);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array returns without calling super.
                if (grantResults.length != 0) {
                    // 通讯录授权状态
                    boolean contactPermission = true;
                    // Index 0 is READ_CONTACTS and index 1 is READ_CALL_LOG, matching the request
                    // order. A permanent denial of either one shows the settings dialog and
                    // returns early without calling super.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        contactPermission = false;

                        // 判断是否开启权限
                        if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                            // 引导设置页去授权
                            showPermissionRationale(permissions[0]);
                            return;
                        }
                    }

                    // 通话记录授权状态
                    boolean callLogPermission = true;
                    if (grantResults.length > 1) {
                        if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            callLogPermission = false;

                            // 判断是否开启权限
                            if (PermissionHelper.isPermanentlyDenied(activity, permissions[1])) {
                                // 引导设置页去授权
                                showPermissionRationale(permissions[1]);
                                return;
                            }
                        }
                    }

                    // With both granted, the picker for pendingContactType opens, and a value of
                    // -1 opens none. A plain denial requests both permissions again with the same
                    // code 2.
                    if (contactPermission && callLogPermission) {
                        contactReadFailed = false;
                        // 打开通讯录页面
                        if (pendingContactType == 4) {
                            pickContact(4);
                        } else if (pendingContactType == 6) {
                            pickContact(6);
                        } else if (pendingContactType == 7) {
                            pickContact(7);
                        }
                    } else {
                        // 权限获取失败，再次获取
                        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},
                                2);
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }

        // Reached after every handled grant or re-request, and for request codes other than 2.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 权限弹窗在显示状态，判断权限是否获取
        if (permissionDialog != null && permissionDialog.isShowing()) {
            // On returning, for example from the settings page, the dialog closes only if both
            // permissions are granted and the last read did not fail.
            int readContactsGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            int readCallLogGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);
            if (readContactsGranted == PackageManager.PERMISSION_GRANTED
                    && readCallLogGranted == PackageManager.PERMISSION_GRANTED
                    && !contactReadFailed) {
                permissionDialog.dismiss();
            }
        }
    }
}
