/*
 * A home-screen fragment for an unfinished application: it shows the supplement items that still
 * need attention, a protocol consent line and an open-account button. onCreateView inflates the
 * layout once, then initViews wires the widgets and bindStatus reads the inherited
 * homeStatusInfo.fefuse error list to reveal items, cache each error, build a five-entry
 * statusList and set the header. Protocol links come from stored ProtocolRecord rows of type "2";
 * onMessage replaces those rows and redraws the links when a protocol result arrives. Submitting
 * runs checkBeforeSubmit, requires the checkbox and calls homeView.loadCreditInfo, with the
 * submitting flag cleared in onMessage.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.credit.data.QueryProtocolResult;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.dao.ProtocolRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.model.ProtocolInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.DensityUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.TemplateItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Unapproved4LklFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * Host activity captured in onCreateView; used for every Intent, broadcast and navigation
     * call.
     */
    private Activity activity;
    private View rootView;
    private TextView protocolText;
    private ImageView agreeCheckbox;
    private TextView progressView;// 查看进度
    private ImageView statusIcon;
    private TextView statusText;
    private View supplementItem;
    /**
     * The five item views start hidden; only setItemStatus makes them visible, so an item shows
     * only if the error list has an entry of its type.
     */
    private TemplateItemView cardItem;
    private TemplateItemView bankItem;
    private TemplateItemView contactItem;
    private TemplateItemView basicItem;
    private TemplateItemView creditCardItem;
    private TextView openAccountButton;
    /**
     * Stays null until stored records exist or a protocol result arrives; bindProtocolText then
     * shows only the "同意" prefix.
     */
    private List<ProtocolInfo> protocols;
    /**
     * Set only when the error list is non-empty; intentToCreditCard refuses to navigate unless it
     * holds a non-blank id.
     */
    private BankInfo bankInfo;// 进入银行卡页面需要
    private HomeView homeView;
    /**
     * Starts true and is only ever set to false by setItemStatus, never back to true, so one
     * incomplete item keeps the header in the incomplete state for this fragment's lifetime.
     */
    private boolean completed = true;
    /**
     * Five status codes in key order 1 to 5, sent to ArchivesActivity by openArchive; bindStatus
     * rebuilds it and onResume may replace it from ConfigStore.
     */
    private ArrayList<Integer> statusList = new ArrayList<>();

    /**
     * Needs rootView and activity to be set first, which onCreateView does before calling it.
     */
    private void initViews() {
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        progressView = (TextView) rootView.findViewById(R.id.tv_view_progress);
        progressView.setOnClickListener(this);

        supplementItem = rootView.findViewById(R.id.ll_supplement_item);
        cardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        cardItem.setOnClickListener(this);
        cardItem.setVisibility(View.GONE);

        bankItem = (TemplateItemView) rootView.findViewById(R.id.rl_bank_item);
        bankItem.setOnClickListener(this);
        bankItem.setVisibility(View.GONE);

        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        basicItem.setOnClickListener(this);
        basicItem.setVisibility(View.GONE);

        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        contactItem.setOnClickListener(this);
        contactItem.setVisibility(View.GONE);

        creditCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_creditcard_item);
        creditCardItem.setOnClickListener(this);
        creditCardItem.setVisibility(View.GONE);

        openAccountButton = (TextView) rootView.findViewById(R.id.tv_apply_open_account);
        openAccountButton.setOnClickListener(this);

        protocolText = (TextView) rootView.findViewById(R.id.archive_agree_checkbox_text);
        agreeCheckbox = (ImageView) rootView.findViewById(R.id.archive_agree_checkbox);
        agreeCheckbox.setOnClickListener(this);
        // Without LinkMovementMethod the ClickableSpans set by bindProtocolText would not receive
        // taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // Shrinks the consent text on screens with density 2.0 or lower.
        if(DensityUtils.getDensity(activity) <= 2.0) {
            protocolText.setTextSize(10);
        }
    }

    /**
     * Does nothing when homeStatusInfo or its fefuse is null, leaving the header and items as
     * inflated.
     */
    private void bindStatus() {
        if (homeStatusInfo != null && homeStatusInfo.fefuse != null) {
            // If no stored rows exist, protocols keeps its earlier value, which is null on first
            // bind.
            List<ProtocolRecord> protocolRecords = ProtocolRecord.find(ProtocolRecord.class, "type = ?",
                    new String[]{"2"});
            if (CollectionUtils.isNotEmpty(protocolRecords)) {
                protocols = new ArrayList<>();
                for (ProtocolRecord protocolRecord : protocolRecords) {
                    protocols.add(new ProtocolInfo(protocolRecord.name, protocolRecord.url));
                }
            }
            // 重新刷新数据
            bindProtocolText();
            homeView.handleExistQueryProtocol();
            // Every key starts at 2; only keys 1 to 4 can become 3 below, so key 5 always stays 2.
            Map<Integer, Integer> statusMap = defaultStatusMap();
            if (CollectionUtils.isNotEmpty(homeStatusInfo.fefuse.errorList)) {
                List<ErrorInfo> errorInfoList = homeStatusInfo.fefuse.errorList;
                bankInfo = homeStatusInfo.fefuse.creditBankInfo;
                // Stays true unless the type-1 entry has a status other than 1 or a non-blank
                // message; the list is walked in order, so only a type-1 entry placed before the
                // type-6 entry affects the liveness branch.
                boolean isIdCardFinished = true;
                for (int i = 0; i < errorInfoList.size(); i++) {
                    ErrorInfo errorInfo = errorInfoList.get(i);
                    if (errorInfo.type == 1) {// 身份证认证
                        setItemStatus(cardItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(1, 3);
                            isIdCardFinished = false;
                        }
                        if (!TextUtils2.isBlank(errorInfo.errorMsg)) {
                            ConfigStore.getInstance().remove("IS_ID_CARD_FINISH");
                            isIdCardFinished = false;
                        }
                        // Cache slots 0, 1, 2, 3 and 5 hold types 1, 2, 3, 4 and 6; type 7 is
                        // neither cached nor counted in statusMap.
                        ErrorInfoCache.getInstance().putError(0, errorInfo);
                    } else if (errorInfo.type == 2) {// 银行卡
                        setItemStatus(bankItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(2, 3);
                        }
                        ErrorInfoCache.getInstance().putError(1, errorInfo);
                    } else if (errorInfo.type == 3) {// 基本信息认证
                        setItemStatus(basicItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(3, 3);
                        }
                        ErrorInfoCache.getInstance().putError(2, errorInfo);
                    } else if (errorInfo.type == 4) {// 联系人信息认证
                        setItemStatus(contactItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(4, 3);
                        }
                        ErrorInfoCache.getInstance().putError(3, errorInfo);
                    } else if (errorInfo.type == 7) {// 信用卡信息
                        setItemStatus(creditCardItem, errorInfo.errorMsg, errorInfo.status);
                    } else if (errorInfo.type == 6) {// 活体
                        if (!TextUtils2.isBlank(errorInfo.errorMsg) || errorInfo.status != 1) {
                            ConfigStore.getInstance().remove("IS_LIVE_BODY_FINISH");
                            if (cardItem.getVisibility() == View.GONE) {
                                setItemStatus(cardItem, errorInfo.errorMsg, errorInfo.status);
                            }
                        }
                        if (isIdCardFinished) {
                            setItemStatus(cardItem, errorInfo.errorMsg, errorInfo.status);
                        }
                        ErrorInfoCache.getInstance().putError(5, errorInfo);
                    }
                }
                // Rows are styled in this fixed order, counting only the visible ones: with three
                // visible, the first gets the top background, the middle the plain one, and the
                // last the bottom one with its divider hidden.
                TemplateItemView[] items = {cardItem, bankItem, basicItem, contactItem,
                        creditCardItem};
                List<TemplateItemView> createViews = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getVisibility() == View.VISIBLE) {
                        createViews.add(items[i]);
                    }
                }
                if (CollectionUtils.isNotEmpty(createViews)) {
                    for (int i = 0; i < createViews.size(); i++) {
                        TemplateItemView itemView = createViews.get(i);
                        // A single visible row gets the full rounded background and no divider.
                        if (createViews.size() == 1) {// 只有一个view
                            itemView.setItemBg(R.drawable.bg_item_template_selector);
                            itemView.setSplitVisiable(View.INVISIBLE);
                        } else if (i == 0) {
                            itemView.setItemBg(R.drawable.bg_item_template_top_selector);
                        } else if (i == createViews.size() - 1) {
                            itemView.setItemBg(R.drawable.bg_item_template_bottom_selector);
                            itemView.setSplitVisiable(View.INVISIBLE);
                        } else {
                            itemView.setItemBg(R.drawable.item_enter_bg_sl);
                        }
                    }
                } else {
                    // Reached only when the list has entries but none of a shown type, for example
                    // only type-6 entries after the card item was already visible, which cannot
                    // happen, or entries of other types.
                    supplementItem.setVisibility(View.GONE);
                }

            } else {
                supplementItem.setVisibility(View.GONE);
            }

            // Must run after the loop, since the loop writes the 3s into statusMap.
            statusList = toStatusList(statusMap);
            // 头布局
            String addTitle = "";
            if (homeStatusInfo.loanProductInfo != null) {
                addTitle = homeStatusInfo.loanProductInfo.getLaklaAddTitle();
            }
            // A non-blank product title replaces the default text in both branches; only the
            // fallback string and the icon depend on completed.
            if (completed ) {
                if(TextUtils2.isNotBlank(addTitle)) {
                    statusText.setText(addTitle);
                }else{
                    statusText.setText(R.string.unapproved_top_status_msg_0_lkl);
                }
                statusIcon.setImageResource(R.mipmap.ic_t_complete);
            } else {
                if(TextUtils2.isNotBlank(addTitle)) {
                    statusText.setText(addTitle);
                }else{
                    statusText.setText(R.string.unapproved_top_status_msg_5_lkl);
                }
                statusIcon.setImageResource(R.mipmap.ic_dur_poor);
            }
        }
    }

    /**
     * Both passes of bindProtocolText use this, so the span offsets match the built text exactly.
     */
    private String wrapTitle(String title) {
        return "《" + title + "》";
    }

    /**
     * Blocks repeat submissions while one is pending; set just before loadCreditInfo and cleared
     * only by the two result cases in onMessage.
     */
    private boolean submitting;

    private void submitAgreement() {
        // Material checks run before the consent check, so an unfinished item's toast wins over
        // the consent toast.
        if (submitting || !checkBeforeSubmit()) {
            return;
        }
        if (!agreeCheckbox.isSelected()) {
            showToast(R.string.template_fragment_accept_the_agreement_hint_lkl);
            return;
        }
        submitting = true;
        showMessage(R.string.base_dialog_text_submit);
        homeView.loadCreditInfo();
    }

    /**
     * Returns false at the first entry, in list order, whose status is not 1 and whose message is
     * non-blank; an incomplete entry with a blank message does not block. With no data it returns
     * true.
     */
    private boolean checkBeforeSubmit() {
        if (homeStatusInfo != null && homeStatusInfo.fefuse != null
                && CollectionUtils.isNotEmpty(homeStatusInfo.fefuse.errorList)) {
            List<ErrorInfo> errorInfoList = homeStatusInfo.fefuse.errorList;
            for (int i = 0; i < errorInfoList.size(); i++) {
                ErrorInfo errorInfo = errorInfoList.get(i);
                if (errorInfo.type == 1) {// 身份证认证
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_idcard_unfinished);
                        return false;
                    }
                } else if (errorInfo.type == 2) {// 银行卡
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_bank_unfinished);
                        return false;
                    }
                } else if (errorInfo.type == 3) {// 基本信息认证
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_basic_unfinished);
                        return false;
                    }
                } else if (errorInfo.type == 4) { // 联系人信息认证
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_contact_unfinished);
                        return false;
                    }
                } else if (errorInfo.type == 7) {// 信用卡信息
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_creditbank_unfinished);
                        return false;
                    }
                } else if (errorInfo.type == 6) {// 活体
                    // Liveness failures reuse the identity-card toast.
                    if (errorInfo.status != 1 && TextUtils2.isNotBlank(errorInfo.errorMsg)) {
                        showToast(R.string.template_fragment_idcard_unfinished);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the text first, then replays the same appends on a second buffer to find each title's
     * offsets. Example: names "A" and "B" give "同意《A》《B》", with spans over [2,5) and [5,8).
     */
    private void bindProtocolText() {
        StringBuffer title = new StringBuffer();
        title.append("同意");
        if (CollectionUtils.isNotEmpty(protocols)) {
            for (int i = 0; i < protocols.size(); i++) {
                title.append(wrapTitle(protocols.get(i).name));
            }
        }
        SpannableString spannableString = new SpannableString(title.toString());
        if (CollectionUtils.isNotEmpty(protocols)) {
            StringBuffer temp = new StringBuffer("同意");
            for (int i = 0; i < protocols.size(); i++) {
                ProtocolInfo protocol = protocols.get(i);
                int startIndex = temp.length();
                int endIndex = temp.append(wrapTitle(protocol.name)).length();
                spannableString.setSpan(new ProtocolClickSpan(protocol), startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        protocolText.setText(spannableString);
    }

    /**
     * Each span keeps its own ProtocolInfo, so a tap opens that protocol's page.
     */
    private class ProtocolClickSpan extends ClickableSpan {
        private ProtocolInfo protocol;

        public ProtocolClickSpan(ProtocolInfo protocol) {
            this.protocol = protocol;
        }

        @Override
        public void onClick(View widget) {
            // Taps on a protocol with a blank URL do nothing.
            if (protocol != null && TextUtils2.isNotBlank(protocol.url)) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", getString(R.string.more_protocol_lable));
                intent.putExtra("url", protocol.url);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass is not called, so only the colour is applied and the default link
            // underline is not.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }

    /**
     * Reads keys 1 to 5 in order; a missing key would add null, which defaultStatusMap rules out.
     */
    ArrayList<Integer> toStatusList(Map<Integer, Integer> statusMap) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(statusMap.get(1));
        result.add(statusMap.get(2));
        result.add(statusMap.get(3));
        result.add(statusMap.get(4));
        result.add(statusMap.get(5));
        return result;
    }

    // 各项默认状态为2，未完成的项会被置为3
    Map<Integer, Integer> defaultStatusMap() {
        Map<Integer, Integer> statusMap = new HashMap<>();
        statusMap.put(1, 2);
        statusMap.put(2, 2);
        statusMap.put(3, 2);
        statusMap.put(4, 2);
        statusMap.put(5, 2);
        return statusMap;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1610612759:
                submitting = false;
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                // On success a home update broadcast with 5 is sent instead of changing this view
                // directly; otherwise the server's message is shown.
                if (200 == result.retcode) {
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 5);
                } else {
                    showToast(result.msg);
                }
                break;
            case 1610612760:
                submitting = false;
                showToast(R.string.base_network_error);
                break;
            case 1610612761:
                // On 200 the in-memory list is replaced even if empty, but stored rows are
                // replaced only when the new list is non-empty, so a later bindStatus still finds
                // the old rows.
                QueryProtocolResult protocolResult = (QueryProtocolResult) msg.obj;
                if (200 == protocolResult.retcode) {
                    protocols = protocolResult.list;
                    if (CollectionUtils.isNotEmpty(protocols)) {
                        // 删除之前的协议记录
                        ProtocolRecord.deleteAll(ProtocolRecord.class, "type = ?", "2");
                        List<ProtocolRecord> protocolRecords = new ArrayList<>();
                        for (ProtocolInfo protocol : protocols) {
                            protocolRecords.add(new ProtocolRecord("2", protocol.name, protocol.url));
                        }
                        // 保存数据
                        ProtocolRecord.saveInTx(protocolRecords);
                    }
                    bindProtocolText();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every call shows the item, whatever its status; any status other than 1 also sets completed
     * to false for good.
     */
    void setItemStatus(TemplateItemView itemView, String message, int status) {
        if (status != 1) {// 只要有一个不完整 认为是不完整
            completed = false;
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.setStatus(status, message, true);
    }

    /**
     * The id picks the archive page; "from" 4 and the current statusList travel with it.
     */
    void openArchive(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 4);
        bundle.putIntegerArrayList("statusList", statusList);
        FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class,id, bundle);
    }

    @Override
    protected void initView() {
        // bindStatus and submitAgreement dereference homeView, so this lookup must have run before
        // them.
        homeView = ServiceRegistry.getService(HomeView.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the one intentToCreditCard uses; only an explicit isSuccess extra
        // triggers the home refresh.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                AppUiHelper.sendHomeUpdateBroadcast(activity, 5);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("title", getString(R.string.progress_borrow_detail_title));
                FragmentNavigator.startActivityWithBundle(activity,ArchivesActivity.class,22,bundle);
                // Each branch records its click code after acting; the open-account click is
                // tracked even when submitAgreement rejects it.
                trackClick("AE00126");//首页未完成_查看进度
                break;
            case R.id.rl_id_card_item:
                openArchive(12);
                trackClick("AE00127");//补充材料_身份证项
                break;
            case R.id.rl_bank_item:
                openArchive(9);
                trackClick("AE00128");//补充材料_银行卡项
                break;
            case R.id.rl_basic_item:
                openArchive(13);
                trackClick("AE00129");//补充材料_个人信息项
                break;
            case R.id.rl_contact_item:
                openArchive(15);
                trackClick("AE00130");//补充材料_联系人项
                break;
            case R.id.archive_agree_checkbox:
                // The checkbox is an ImageView whose selected state serves as the consent flag
                // that submitAgreement reads.
                agreeCheckbox.setSelected(!agreeCheckbox.isSelected());
                trackClick("AE00190");//首页未完成签约状态_复选框
                break;
            case R.id.tv_apply_open_account:
                submitAgreement();
                trackClick("AE00191");//首页未完成签约状态_开立账户按钮
                break;
            case R.id.rl_creditcard_item:
                // The credit-card item goes through intentToCreditCard rather than openArchive, so
                // it sends bankInfo but no statusList.
                intentToCreditCard();
                trackClick("AE00205");//首页未完成_补充材料_信用卡
                break;
        }
    }

    private void intentToCreditCard() {
        if (bankInfo != null && TextUtils2.isNotBlank(bankInfo.id)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bankinfo", bankInfo);
            // Started for a result with request code 101 so onActivityResult can refresh home on
            // success.
            FragmentNavigator.startActivityForResultWithBundle(activity,ArchivesActivity.class,11, 101,bundle);
        } else {
            showToast("参数丢失，请重试");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once; later calls reuse it, so bindStatus does not
        // rerun and the first bind's items and header stay.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_unapproved_lkl, null);
            initViews();
            bindStatus();
        } else {
            // A view can have only one parent, so the cached root is detached before being
            // returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored list, when present, overrides the one bindStatus built, so later openArchive
        // calls send the stored flags.
        ArrayList<Integer> temp = ConfigStore.getInstance().getTyped("TEMPLATE_STATUS_FLAGS", ArrayList.class);
        if (temp != null) {
            statusList = temp;
        }

    }


}
