/*
 * Bottom navigation bar with three tabs. The host activity must implement TabSelectCallback;
 * onAttach checks this. A click maps a tab view to number 1–3, ignores the tab that is already
 * selected, and calls selectTab. selectTab turns the number into a 0-based index, and
 * updateTabState greys the previous tab and highlights the new one. Only the click path then
 * notifies the callback, so a call to the public selectTab switches the look without a callback.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.base.ui.BaseFragment;
import com.evsania.hcreditlow.utils.AppUiHelper;

/**
 * 主页面底部导航栏
 *
 */
public class LoanTabFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;

    private View rootView;

    /**
     * Set in onAttach and cleared in onDetach. onClick uses it without a null check, so it relies
     * on clicks arriving only while attached.
     */
    private TabSelectCallback callback;

    private View homeTab;
    private View openBoxTab;
    private View myTab;

    // 底部栏Tab 控件
    private TextView[] textViews = null;
    private ImageView[] imageViews = null;

    /**
     * Array index 0–2, while selectedTab holds the 1-based number sent to the callback.
     */
    private int selectedIndex = 0; // 选中Tab
    /**
     * Starts at 0, the tab that initTabs highlights by hand.
     */
    private int lastIndex; // 上一次选中Tab

    /**
     * Upper bound used by updateTabState to clamp indices into the 3-slot arrays.
     */
    private int tabCount = 3; // 可见Tab数

    private int selectedTab = 1;

    void initViews() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Activity 实现接口
        if (activity instanceof TabSelectCallback) {
            callback = (TabSelectCallback) activity;
        } else {
            // Attaching to an activity without the interface fails at once rather than on the
            // first click.
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TabSelectCallback接口!");
        }
    }

     @Override
    public void onDetach(){
        super.onDetach();

        callback = null;
    }

    @Override
    protected void onMessage(Message message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_loan_tab, null);
            initTabs();
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // A repeat click on the current tab returns early, so the callback fires only on a real
        // change.
        switch (view.getId()){
            case R.id.rl_home:
                if (selectedTab == 1) {
                    return;
                } else {
                    selectedTab = 1;
                }
                break;

            case R.id.rl_open_box:
                if (selectedTab == 2) {
                    return;
                } else {
                    selectedTab = 2;
                }
                break;

            case R.id.rl_my:
                if (selectedTab == 3) {
                    return;
                } else {
                    selectedTab = 3;
                }
                break;
        }
        selectTab(selectedTab);
        // Called after the visual update, so the host sees the bar already switched.
        callback.onTabSelected(selectedTab);

    }

    public interface TabSelectCallback {
        void onTabSelected(int tabNo);
    }

    private void initTabs(){
        homeTab = rootView.findViewById(R.id.rl_home);
        openBoxTab = rootView.findViewById(R.id.rl_open_box);
        myTab = rootView.findViewById(R.id.rl_my);

        homeTab.setOnClickListener(this);
        openBoxTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        textViews = new TextView[3];
        textViews[0] = (TextView)rootView.findViewById(R.id.tv_home);
        textViews[1] = (TextView)rootView.findViewById(R.id.tv_class);
        textViews[2] = (TextView)rootView.findViewById(R.id.tv_me);

        // Tab 0 is coloured here directly. lastIndex and selectedIndex both start at 0, so
        // updateTabState would skip it.
        textViews[0].setTextColor(AppUiHelper.getColorById(activity, R.color.blue_general_lable));

        imageViews = new ImageView[3];
        imageViews[0] = (ImageView)rootView.findViewById(R.id.iv_home);
        imageViews[1] = (ImageView)rootView.findViewById(R.id.iv_class);
        imageViews[2] = (ImageView)rootView.findViewById(R.id.iv_me);
        imageViews[0].setSelected(true);


        // With the default selectedTab of 1 this maps to index 0, equal to lastIndex, so the first
        // build changes nothing.
        selectTab(selectedTab);
    }

    private void updateTabState() {
        // lastIndex is set to selectedIndex after every update, so an unchanged index is a no-op.
        if (lastIndex == selectedIndex) {
            return;
        }

        // Clamps indices to tabCount - 1. For example, 5 becomes 2 with three tabs. Negative
        // values are not clamped.
        int tempLast = lastIndex > tabCount - 1 ? tabCount - 1 : lastIndex;
        int tempSelect = selectedIndex > tabCount - 1 ? tabCount - 1 : selectedIndex;
        // 处理上一次选择
        imageViews[tempLast].setSelected(false);
        textViews[tempLast].setTextColor(AppUiHelper.getColorById(activity, R.color.gray_general_lable));

        // 处理当次选择
        imageViews[tempSelect].setSelected(true);
        textViews[tempSelect].setTextColor(AppUiHelper.getColorById(activity, R.color.blue_general_lable));

        // Remembered so the next update knows which tab to grey out.
        lastIndex = selectedIndex;
    }

    /**
     * Maps tab numbers 1, 2 and 3 to indices 0, 1 and 2; for example, selectTab(3) highlights
     * index 2. Any other number stores selectedTab but leaves selectedIndex unchanged, so
     * updateTabState returns without a visual change.
     */
    public void selectTab(int index){
        selectedTab = index;
        switch (selectedTab){
            case 1:
                selectedIndex = 0;
                break;
            case 2:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 2;
                break;
        }

        updateTabState();
    }
}
