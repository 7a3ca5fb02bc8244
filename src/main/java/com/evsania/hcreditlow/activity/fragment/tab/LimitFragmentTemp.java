/*
 * Shows a credit-limit screen and routes the user's taps from it. The screen shows one of four
 * status panels, chosen from the login state and the stored home status, plus a set of tappable
 * authorization items. Each resume calls refreshData, which either shows the not-logged-in panel
 * at once or asks the HomeView manager for auth items. That answer comes back through onMessage;
 * handleDynaResult then updates the item tags and the unfinished count, and gotoLogin redraws the
 * panel. Step progress lives in statusList, which jumpToModify and navigateToArchives read to open
 * the first unfinished data-entry step. onCreateView must run first, because every handler uses
 * the views that initViews binds.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.RegisterActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.ItemEnterView;
import com.evsania.hcreditlow.view.LimitProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 额度提升界面
 *
 *   @ {statusList}  依次记录 身份证>银行卡>地址>联系人>多媒体 五个步骤的状态： 0：未完成，2：已完成，3：无需再进入
 *   @ {extras}      包含： statusList 步骤的完成信息， from ：1 或 3
 *   @ {ConfigStore} 包含： IS_LIMIT_TO_TEMPLATE: 进入模板界面前置为true
 *
 */
public class LimitFragmentTemp extends BaseHomeFragment implements View.OnClickListener{

    /**
     * Taken from getActivity() the first time onCreateView runs, and reused as the context for
     * dialogs, animations and navigation.
     */
    private Activity activity;
    private View rootView;
    /**
     * 状态面板，同一时间只显示其中一个
     */
    private View     frame_not_login, frame_approval, frame_not_pass, frame_pass;
    /**
     * 需要刷新或者需要处理事件的View定义成员变量
     */
    private ImageView iv_not_login, iv_frame_not_pass,iv_limit_loading;
    private TextView tv_not_login, tv_not_login_tips;
    private TextView tv_task_tips, tv_limit_loading, tv_not_pass_tips, tv_not_pass_can_modify, tv_pass_tips;
    /**
     * Holds the four mutually exclusive panels so that showOnlyFrame can loop over them; it is
     * filled in initViews.
     */
    private ArrayList<View> status_views;
    private ItemEnterView   item_credit_sesame, item_tencent, item_operator, item_credit_card;
    private LimitProgressView limit_progress_view;

    /**
     * Recomputed by gotoLogin from home_status on each redraw. The tip dialogs, onDestroy,
     * onResume and the bundles sent to SecurityActivity all read it.
     */
    private int limitStatus;//10:未开通，20/21:审核中，30/31:审核不通过，100:审核通过
    /**
     * Reset to 4 by each non-empty auth-item result, and reduced by one for each item reported
     * with status 1. A value of 3 therefore means exactly one item was verified since the last
     * reset, which gotoLogin treats as all tasks done.
     */
    private int unfinishedTasks = 4;//该任务的数量
    /**
     * Stored by setStatusPanel and copied into tv_not_login's tag, which onClick reads to decide
     * between login and the data-entry flow.
     */
    private int tagStatus = 1;//1:未登录，2：未开通
    private Animation loadingAnimation;
    private HomeView dataManager;//用于获取任务相关数据的管理器

    /**
     * Lets refreshData show the loading message only on the first refresh, not on every resume.
     */
    private boolean firstLoad = true;

    /**
     * Reused for every data-entry navigation. Each time, its "from" and "statusList" keys are
     * overwritten before ArchivesActivity is started.
     */
    private Bundle extras = new Bundle();

    /**
     * Five step states, in the order given in the class comment. Callers fill it only when it is
     * empty, and onResume may swap it for a list stored in ConfigStore.
     */
    private ArrayList<Integer> statusList = new ArrayList<>();

    /**
     * Turns the server home status into a limit status code. For example, 1 or 2 gives 10, 3 gives
     * 21 and 4 gives 20. A value of 5 gives 30 only when homeStatusInfo.fefuse exists and isModify
     * is true, and 31 otherwise. Any other value, such as 0 or 6, falls to the default and counts
     * as passed (100).
     */
    private int mapHomeStatus(int homeStatus) {
        int limitStatus;
        switch (homeStatus) {
            case 1:
            case 2:
                limitStatus = 10;
                break;
            case 3:
                limitStatus = 21;
                break;
            case 4:
                limitStatus = 20;
                break;
            case 5:
                boolean isCanModify = false;
                if(homeStatusInfo != null){
                    if( homeStatusInfo.fefuse != null ){
                        isCanModify = homeStatusInfo.fefuse.isModify;
                    }
                }
              limitStatus = isCanModify ? 30 : 31;
                break;
            default:
                limitStatus = 100;
                break;
        }
        return limitStatus;
    }

    /**
     * Shows a cancelable, left-aligned message dialog whose single OK button only dismisses it.
     * All three tip helpers use it.
     */
    private void showTipDialog(String content) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessage(content);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Binds the panel views and the item rows, and registers this fragment as their click
     * listener. It must run before any refresh or click handling, because those paths dereference
     * these fields without null checks.
     */
    private void initViews() {
        frame_not_login = rootView.findViewById(R.id.frame_not_login_or_not_open);
        tv_not_login = (TextView) frame_not_login.findViewById(R.id.tv_not_login_or_not_open);
        tv_not_login.setOnClickListener(this);
        iv_not_login = (ImageView) frame_not_login.findViewById(R.id._iv_not_login_or_not_open);
        tv_not_login_tips = (TextView) frame_not_login.findViewById(R.id.tv_not_login_or_not_open_tips);

        tv_task_tips = (TextView) rootView.findViewById(R.id.tv_task_tips);

        frame_approval = rootView.findViewById(R.id.frame_approval);
        iv_limit_loading = (ImageView) frame_approval.findViewById(R.id.iv_limit_loading);
        tv_limit_loading = (TextView) frame_approval.findViewById(R.id.tv_limit_loading);

        frame_not_pass = rootView.findViewById(R.id.frame_not_pass);
        tv_not_pass_tips = (TextView) frame_not_pass.findViewById(R.id.tv_not_pass_tips);
        iv_frame_not_pass = (ImageView) rootView.findViewById(R.id.iv_frame_not_pass);
        tv_not_pass_can_modify = (TextView) rootView.findViewById(R.id.tv_not_pass_can_modify);
        tv_not_pass_can_modify.setOnClickListener(this);

        frame_pass = rootView.findViewById(R.id.frame_pass);
        tv_pass_tips = (TextView) frame_pass.findViewById(R.id.tv_pass_tips);

        status_views = new ArrayList<>();
        status_views.add(frame_not_login);
        status_views.add(frame_approval);
        status_views.add(frame_not_pass);
        status_views.add(frame_pass);

        item_credit_sesame = (ItemEnterView) rootView.findViewById(R.id.item_credit_sesame);
        item_credit_sesame.setOnClickListener(this);
        // Each item starts with Integer tag 0, meaning not verified. setItemStatus later replaces
        // it with a Boolean or another Integer, so the click handlers check for both types.
        item_credit_sesame.setTag(0);
        item_tencent = (ItemEnterView) rootView.findViewById(R.id.item_tencent);
        item_tencent.setOnClickListener(this);
        item_tencent.setTag(0);
        item_operator = (ItemEnterView) rootView.findViewById(R.id.item_operator);
        item_operator.setOnClickListener(this);
        item_operator.setTag(0);
        item_credit_card = (ItemEnterView) rootView.findViewById(R.id.item_credit_card);
        item_credit_card.setOnClickListener(this);
        item_credit_card.setTag(0);

        limit_progress_view = (LimitProgressView) rootView.findViewById(R.id.limit_progress_view);
        // Hidden until gotoLogin reaches the passed state while homeStatusInfo is present.
        limit_progress_view.setVisibility(View.GONE);
    }

    private void initProgressView() {
        // Sets the upper bound of the progress view before any value is animated into it in
        // gotoLogin.
        limit_progress_view.setmMax(30000);
    }

    /**
     * For a logged-in user, only the request is sent here; the panel is drawn later, when the
     * result reaches onMessage. For a logged-out user, the not-logged-in panel is drawn at once,
     * with tag 1 and a tip, the item tags are cleared and the loading message is dismissed.
     */
    private void refreshData() {
        if(firstLoad){
            showMessage(R.string.base_dialog_text_loading);
            firstLoad = false;
        }
        if (UserContext.isLoggedIn()) {
            dataManager.requestAuthItems();
        }else{
            showOnlyFrame(frame_not_login);
            setStatusPanel(1, R.mipmap.bg_limit_dial,
                    R.string.enhance_not_login_btn, R.string.enhance_not_login_tips);
            iv_not_login.setAlpha(0.05f);
            resetItemTags();
            dismissLoading();
        }
    }

    /**
     * Picks the "already passed" wording when limitStatus is 100, and the plain wording otherwise.
     * showAuTip and showCcTip follow the same rule.
     */
    private void showZmxyTip() {
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_zm_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_zm_tip));
        }
    }

    private void showAuTip() {
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_au_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_au_tip));
        }
    }

    private void showCcTip() {
        if (limitStatus == 100) {
            showTipDialog(getString(R.string.limit_cc_pass_tip));
        } else {
            showTipDialog(getString(R.string.limit_cc_tip));
        }
    }
    /**
     * Opens the first step whose entry is not 2, passing 12, 9, 13, 15 or 16 for steps one to
     * five. When every step is done, it opens TemplateActivity with 14. The fifth step is skipped
     * when loan_product_type is "2". For example, after resetStatusList every entry is 3, so none
     * equals 2 and the first step opens with 12. The list must hold at least four entries here, or
     * get() throws.
     */
    private void navigateToArchives(){
            if (statusList.get(0) != 2) {
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 12,extras);
            } else if (statusList.get(1) != 2) {
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 9,extras);
            } else if (statusList.get(2) != 2) {
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 13,extras);
            } else if (statusList.get(3) != 2) {
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 15,extras);
            }else if(!"2".equals(ConfigManager.getString("loan_product_type")) && statusList.get(4) != 2){
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 16,extras);
            } else {
               FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
            }
    }

    /**
     * 根据登录状态和首页状态刷新额度状态面板
     */
     void gotoLogin() {
        // A logged-out user gets tag 1 with no tip line. This differs from refreshData, which also
        // shows the tip.
        if (!UserContext.isLoggedIn()) {
            showOnlyFrame(frame_not_login);
            setStatusPanel(1, R.mipmap.bg_limit_dial,
                    R.string.enhance_not_login_btn, 0);
            iv_not_login.setAlpha(0.05f);
        } else {
            // Each branch below picks one panel through showOnlyFrame. A status outside 10, 20,
            // 21, 30, 31 and 100 changes no panel, but mapHomeStatus never returns such a value.
            limitStatus = mapHomeStatus(ConfigManager.getInt("home_status"));
            if (limitStatus == 10) {//未开通状态
                showOnlyFrame(frame_not_login);
                iv_not_login.setAlpha(0.5f);
                setStatusPanel(2, R.mipmap.bg_limit_wh,
                        R.string.enhance_not_open_btn, 0);
            } else if (limitStatus == 21) {//审核中
                showOnlyFrame(frame_approval);
                tv_limit_loading.setText(R.string.enhance_approval_tips);
                loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
                iv_limit_loading.startAnimation(loadingAnimation);
            } else if (limitStatus == 20) {//审核中
                showOnlyFrame(frame_approval);
                tv_limit_loading.setText(R.string.enhance_approval_tips);
                loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
                iv_limit_loading.startAnimation(loadingAnimation);
            } else if (limitStatus == 30) {//审核不通过，允许修改
                showOnlyFrame(frame_not_pass);
                tv_not_pass_can_modify.setVisibility(View.VISIBLE);

                iv_frame_not_pass.setAlpha(0.5f);
            } else if (limitStatus == 31) {//审核不通过，不允许修改
                showOnlyFrame(frame_not_pass);
                tv_not_pass_can_modify.setVisibility(View.GONE);
                // This branch hides the withdrawal-amount row and swaps the icon, but the branch
                // for status 30 shows neither again. Once set, they stay set while the view is
                // reused.
                rootView.findViewById(R.id.ll_not_pass_withdrawal_amount).setVisibility(View.GONE);
                iv_frame_not_pass.setImageResource(R.mipmap.ic_t_no);
                if (unfinishedTasks == 3) {
                    tv_not_pass_tips.setText(R.string.enhance_not_pass_can_not_tips);
                    tv_task_tips.setText(R.string.enhance_task_finish_all);
                } else {
                    tv_not_pass_tips.setText(R.string.enhance_not_pass_can_modify_tips);
                }
            } else if (limitStatus == 100) {//审核通过
                showOnlyFrame(frame_pass);
                if (unfinishedTasks == 3) {//表示任务已经全部完成
                    tv_pass_tips.setText(R.string.enhance_pass_finish_tips);
                    tv_task_tips.setText(R.string.enhance_task_finish_all);
                } else {
                    tv_pass_tips.setText(R.string.enhance_pass_unfinish_tips);
                }
                if(homeStatusInfo != null){
                    limit_progress_view.setVisibility(View.VISIBLE);
                    // The amount is truncated to int before it is animated, so for example 1234.9
                    // shows as 1234.
                    limit_progress_view.setExtractiveValueWithAnim((int) homeStatusInfo.money);
                }
            }
        }
    }

    /**
     * 用于设置顶部的状态信息
     */
     void setStatusPanel(int tag, int drawableId, int titleId, int tipId) {
        // The tag is written on tv_not_login as well as kept in the field, because onClick only
        // sees the clicked view. A tipId of 0 hides the tip with INVISIBLE, which still reserves
        // its space.
        tagStatus = tag;
        iv_not_login.setImageResource(drawableId);
        tv_not_login.setTag(tagStatus);
        tv_not_login.setText(titleId);
        if (tipId == 0) {
            tv_not_login_tips.setVisibility(View.INVISIBLE);
        } else {
            tv_not_login_tips.setText(tipId);
            tv_not_login_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开SecurityActivity中指定类型的界面
     */
     void startSecurityActivity(int from, Bundle args, int requestCode) {
        // Sends the screen type under "FRAGMNET_TYPE" and copies any extra arguments. The
        // requestCode, 100 for the operator item or 200 for the credit card, is matched again in
        // onActivityResult.
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("FRAGMNET_TYPE", from);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 设置UI效果
     * 1.更改每一项的状态
     * 2.如果状态是成功认证就显示箭头
     */
     void setItemStatus(int status, ItemEnterView itemEnterView) {
        // The status is stored first as an Integer tag. Status 1 and status 0 then overwrite it
        // with Boolean true or false, so only other values keep the Integer. Status 1 also clears
        // the description, shows the right arrow and takes one off unfinishedTasks.
        itemEnterView.setTag(status);
        if (status == 1) {//认证成功
            itemEnterView.setDescText(null);
            itemEnterView.setRightView(R.mipmap.ic_t_right);
            itemEnterView.setTag(true);
            unfinishedTasks--;
        } else if (status == 0) {
            itemEnterView.setTag(false);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // On success, msg.obj is cast to DynaCommonResult. On failure, a toast is shown and the
        // panel is redrawn from the stored home_status.
        if (msg.what == 1610612743) {//获取数据成功
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            handleDynaResult(result);
        } else if (msg.what == 1610612744) {//获取数据失败
            showToast(R.string.base_server_error_tip);
            gotoLogin();
        } else if (msg.what == 1000007) {
            gotoLogin();
        }
    }

    /**
     * Compares by reference, so a view that is not in status_views leaves all four panels hidden.
     */
    void showOnlyFrame(View targetView) {
        for (View view : status_views) {
            if (view == targetView) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 处理认证项列表的返回结果
     * @param result
     */
     void handleDynaResult(DynaCommonResult result) {
        // Only status 200 updates the items; any other status shows the server message and leaves
        // the panel unchanged. The count goes back to 4 only when the "data" list is non-empty, so
        // an empty list keeps the previous count when gotoLogin runs.
        if (result.retcode == 200) {
            List<ResultItem> dataList = result.data.getItems("data");
            if (dataList != null && dataList.size() > 0) {
                unfinishedTasks = 4;//每次返回任务还原成4
                for (ResultItem dataInfoItem : dataList) {
                    int authStatu = dataInfoItem.getInt("authstatus");
                    int actionCode = dataInfoItem.getInt("type");
                    // Only type 0 is mapped, to the sesame item; every other type is ignored.
                    switch (actionCode) {
                        case 0:
                            setItemStatus(authStatu, item_credit_sesame);
                            break;
                        default:
                            break;
                    }
                }
            }
            gotoLogin();
        } else {
            showToast(result.msg);
        }

    }
        /**
         * Appends 2 for a finished step and 0 for an unfinished one, in class-comment order. A
         * stored "bank finished" flag marks step two as done. For example, flags
         * true,false,true,false,false give 2,0,2,0,0. Because add(i, …) inserts, callers pass an
         * empty list; a filled one would grow to ten entries.
         */
        void fillStatusList(HomeStatusInfo.Dataing data,ArrayList<Integer> list){
            ArrayList<Boolean> flags = new ArrayList<Boolean>();
            flags.add(data.isIdCardFinish);
            flags.add(data.isBankFinish);
            flags.add(data.isAddressFinish);
            flags.add(data.isContactFinish);
            flags.add(data.isMediaFinish);
            if(ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")){
                flags.set(1,true);
            }
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i)) {//已经录入数据
                    list.add(i, 2);
                } else {//未完成
                    list.add(i,0);
                }
            }

        }
        /**
         * Uses the same five flags and bank override as fillStatusList, and returns false at the
         * first unfinished step. It does not check loan_product_type, so the media flag always
         * counts here.
         */
        boolean isAllFinished(HomeStatusInfo.Dataing data){
            ArrayList<Boolean> flags = new ArrayList<Boolean>();
            flags.add(data.isIdCardFinish);
            flags.add(data.isBankFinish);
            flags.add(data.isAddressFinish);
            flags.add(data.isContactFinish);
            flags.add(data.isMediaFinish);
            boolean bankFinished = ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
            if(bankFinished){
                flags.set(1,true);
            }
            for (Boolean flag : flags) {
                if(!flag){
                    return false;
                }
            }
            return true;
        }
        /**
         * 重置认证项状态
         */
        void resetItemTags(){
            // Only the sesame and credit card items are reset to a false tag; unfinishedTasks is
            // not touched.
            setItemStatus(0, item_credit_sesame);
            setItemStatus(0, item_credit_card);
        }
        /**
         * Sets "from" to 3 when home_status is 5 and to 1 otherwise. With no homeStatusInfo, or
         * with status 1, it opens the first step using a default list. With status 2 or 5, it
         * opens the template when every step is done, and the first unfinished step when not. Any
         * other status opens nothing.
         */
        void jumpToModify(){//点击修改资料或者未提交资料
            boolean bankFinished = ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
            if(ConfigManager.getInt("home_status") == 5 ){
                extras.putInt("from",3);
            }else{
                extras.putInt("from",1);
            }
            if(homeStatusInfo == null) {
                if (statusList.size() == 0) {
                    initStatusList();
                }
                if(bankFinished){//如果从银行卡填写注入进行直接跳过
                    // Applied after the list may already exist, because a list kept from an
                    // earlier call or restored in onResume would not yet carry the bank flag.
                    statusList.set(1, 2);
                }
                extras.putIntegerArrayList("statusList", statusList);
                FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 12,extras);
            }else{
                if (homeStatusInfo.status == 1) {
                    if(statusList.size() == 0){//防止ArrayList重复添加数据的问题
                        initStatusList();
                    }
                    if(bankFinished){//如果从银行卡填写注入进行直接跳过
                        statusList.set(1, 2);
                    }
                    extras.putIntegerArrayList("statusList", statusList);
                    FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 12,extras);
                } else if (homeStatusInfo.status == 2 || homeStatusInfo.status == 5)  {
                    if(isAllFinished(homeStatusInfo.dataing)){//全部填写完毕可以直接进入模板界面
                        // The flag is set before TemplateActivity starts, so that screen can tell
                        // it was reached from the limit screen.
                        ConfigStore.getInstance().put("IS_LIMIT_TO_TEMPLATE",true);
                        FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                    }else {
                        if(statusList.size() == 0){//防止ArrayList重复添加数据的问题
                            fillStatusList(homeStatusInfo.dataing,statusList);
                        }
                        if(bankFinished){//如果从银行卡填写注入进行直接跳过
                            statusList.set(1, 2);
                        }
                        extras.putIntegerArrayList("statusList", statusList);
                        if (statusList.get(0) != 2) {
                            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 12,extras);
                        } else if (statusList.get(1) != 2) {
                            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 9,extras);
                        } else if (statusList.get(2) != 2) {
                            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 13,extras);
                        } else if (statusList.get(3) != 2) {
                            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 15,extras);
                        }else if(!"2".equals(ConfigManager.getString("loan_product_type")) && statusList.get(4) != 2){
                            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 16,extras);
                        }else {
                            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                        }
                    }

                }
            }

        }
        @Override
        protected void initView(){
            // Fetches the HomeView manager that refreshData uses to request auth items; it must be
            // set before the first refresh.
            dataManager = ServiceRegistry.getService(HomeView.class);
        }
    /**
     * Five pending entries, with step two marked done when the bank flag is stored. It clears
     * first, so a repeat call does not append a second set.
     */
    void initStatusList(){
        statusList.clear();
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 0);
        }
        boolean bankFinished = ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
        if(bankFinished){
            statusList.set(1,2);
        }
    }

    /**
     * Marks all five steps as 3, so navigateToArchives finds no entry equal to 2 and opens the
     * first step.
     */
    void resetStatusList(){
        statusList.clear();
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 3);
        }
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Code 100 is the operator flow and code 200 is the credit card flow, both started through
       // startSecurityActivity. A tip dialog is shown only when the result is OK and carries
       // isSuccess true.
       if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
           if (data.getBooleanExtra("isSuccess", false)) {/*{认证成功后的显示逻辑}*/
               showAuTip();
           }
       } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
           if (data != null) {
               if (data.getBooleanExtra("isSuccess", false)) {/*{认证成功后的显示逻辑}*/
                   showCcTip();
               }
           }
       }
   }

   @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_login_or_not_open:
                if (v.getTag() != null) {
                    // The tag comes from setStatusPanel: 1 means logged out, and 2 or 3 enters the
                    // data-entry flow. A null tag is ignored.
                    int clickTag = (int) v.getTag();
                    if (clickTag == 1) {//未登录的点击事件
                        Bundle args = new Bundle();
                        args.putInt("jumpFrom", 7);
                        // Users who have already registered go to login, and others go to
                        // registration; both carry jumpFrom 7.
                        if (ConfigManager.getBoolean("key_register_success")) {//注册用户登录
                            AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, args, false);
                        } else {//非注册用户到注册界面
                            AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, args, false);
                        }
                    } else if (clickTag == 3||clickTag == 2) {
                        // When the no-reason modify flag is stored, the template flag is set and
                        // all steps are reset to 3. "from" is forced to 3, and navigation then
                        // starts at step one. Without that flag, the choice is left to
                        // jumpToModify.
                        if (ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {
                            ConfigStore.getInstance().put("IS_LIMIT_TO_TEMPLATE",true);
                            resetStatusList();
                            extras.putInt("from", 3);
                            extras.putIntegerArrayList("statusList",statusList);
                            navigateToArchives();
                        } else {
                            jumpToModify();
                        }
                    }
                }
                break;

            case R.id.tv_not_pass_can_modify: //跳转到允许修改的流程中
                jumpToModify();
                break;
            case R.id.item_credit_sesame:
                //判断是否登陆，登陆就跳转到认证的URL界面
                if (UserContext.isLoggedIn()) {
                    Object clickStatu = v.getTag();
                    // Both tag forms count as verified, since setItemStatus leaves either an
                    // Integer or a Boolean on the view.
                    if (Integer.valueOf(1).equals(clickStatu) || Boolean.TRUE.equals(clickStatu)) {//点击已经认证成功的人群
                        showZmxyTip();
                    } else {//打开芝麻信用授权页面
                        String zmxyAuthUrl = UserContext.getUser().getZmxyAuthUrl();
                        // A blank authorization URL shows a toast instead of opening the web page.
                        if (TextUtils2.isNotBlank(zmxyAuthUrl)) {
                            Bundle args = new Bundle();
                            args.putString("url", zmxyAuthUrl);
                            args.putString("title", getString(R.string.limit_zmxx_web_title));
                            AppUiHelper.startActivityWithBundle(activity, WebActivity.class, args, false);
                        } else {
                            showToast(R.string.zmxx_url_null_tips);
                        }
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putInt("jumpFrom", 7);
                    if (ConfigManager.getBoolean("key_register_success")) {//注册用户登录
                        AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, args, false);
                    } else {//非注册用户到注册界面
                        AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, args, false);
                    }
                }
                break;
            case R.id.item_operator:
                if (UserContext.isLoggedIn()) {
                    // The tag is read as an int here, unlike the other items, and is forwarded as
                    // authstatus.
                    int clickStatu = (int) v.getTag();
                    if (clickStatu == 1) {//点击已经认证成功的人群
                        showAuTip();
                    } else {
                        // When the user's mobile passes AppUiHelper.isMobileNumber, only a tip
                        // dialog is shown. Otherwise the security screen of type 25 opens with the
                        // current authstatus and limit status.
                        if (AppUiHelper.isMobileNumber(UserContext.getUser().getMobile())) {
                            showTipDialog(getString(R.string.limit_au_virtual_tip));
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("authstatus", clickStatu);
                            args.putInt("limitstatu", limitStatus);
                            startSecurityActivity(25, args, 100);
                        }
                    }
                } else {//登陆
                    AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, false);
                }
                break;
            case R.id.item_credit_card:
                if (UserContext.isLoggedIn()) {
                    Object clickStatu = v.getTag();
                    if (Integer.valueOf(1).equals(clickStatu) || Boolean.TRUE.equals(clickStatu)) {
                        showCcTip();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("limitstatu",limitStatus);
                        // Opens the security screen of type 11 with the current limit status; its
                        // result comes back with request code 200.
                        startSecurityActivity(11, args, 200);
                    }
                } else {
                    AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime. On re-creation it is detached
        // from its old parent first, because Android rejects adding a view that already has a
        // parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_limit, null);
            initViews();
            initProgressView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation is cleared only for status 20, although it also runs for status 21.
        if (limitStatus == 20) {
            if (loadingAnimation != null) {
                iv_limit_loading.clearAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs before the animation restarts, so limitStatus here still holds the
        // value from the last redraw.
        refreshData();
            if (limitStatus == 20 || limitStatus == 21) {
                if (loadingAnimation != null) {
                    iv_limit_loading.startAnimation(loadingAnimation);
                }
        }
        // Any list that ConfigStore keeps under this key replaces statusList wholesale, and later
        // navigation reads that stored list.
        ArrayList<Integer> statusFlags = ConfigStore.getInstance().getTyped("TEMPLATE_STATUS_FLAGS",  ArrayList.class);
        if(statusFlags != null){
            statusList = statusFlags;
        }
    }
}
