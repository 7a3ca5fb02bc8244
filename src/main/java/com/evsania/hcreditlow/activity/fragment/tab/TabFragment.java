/*
 * Bottom tab bar with four tabs, each made of a text, an icon and a red dot. A click maps the
 * tab's view to tabType 1 to 4, and setSelectedTab turns that into index 0 to 3.
 * updateTabSelection then recolours the old and new tabs, and the host activity, which must
 * implement TabSelectCallback, is notified. Tab names and icon URLs come from stored TabRecord
 * rows; icons load remotely through Glide only when exactly four selected and four unselected URLs
 * exist, and otherwise the local selected-state drawables are toggled. Red dots follow counters in
 * ConfigStore, refreshed on resume and cleared when a tab is opened.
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

import com.bumptech.glide.Glide;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.TabRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.base.ui.BaseFragment;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * that activity
     **/
    private Activity activity;
    private View rootView, homeTab, openBoxTab, limitTab, myTab;
    private ImageView homeRedDot, openBoxRedDot, limitRedDot, myRedDot;
    private TextView[] tabTexts = null;
    private ImageView[] tabIcons = null;
    private TabSelectCallback tabCallback;
    /**
     * Index the bar should show as selected, equal to tabType minus one.
     */
    private int selectedIndex = 0;
    private int tabCount = 4;

    /**
     * Index currently drawn as selected; it differs from selectedIndex only between setSelectedTab
     * and updateTabSelection. Both start at 0.
     */
    private int currentIndex;
    private boolean useRemoteIcons = false;

    /**
     * 1-based tab identifier: 1 home, 2 open box, 3 limit, 4 my.
     */
    private int tabType = 1;// 标志位

    @Override
    protected void initView() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement TabSelectCallback; any other activity makes attach throw.
        if (activity instanceof TabSelectCallback) {
            tabCallback = (TabSelectCallback) activity;
        } else {
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TabSelectCallback接口!");
        }
    }

    @Override
    public void onClick(View v) {
        String syncRefreshRedDotDataType = "";//缓存类型
        switch (v.getId()) {
            case R.id.rl_home:
                // Clicking the tab that is already selected returns here, with no callback and no
                // red-dot clearing.
                if (tabType == 1) {
                    return;
                }
                tabType = 1;
                homeRedDot.setVisibility(View.GONE);
                syncRefreshRedDotDataType = "tabTopNum";
                break;
            case R.id.rl_open_box:
                if (tabType == 2) {
                    return;
                }
                tabType = 2;
                openBoxRedDot.setVisibility(View.GONE);
                syncRefreshRedDotDataType = "tabRichNum";
                break;
            case R.id.rl_limit:
                if (tabType == 3) {
                    return;
                }
                tabType = 3;
                limitRedDot.setVisibility(View.GONE);
                syncRefreshRedDotDataType = "tabAmountNum";
                break;
            case R.id.rl_my:

                if (tabType == 4) {
                    return;
                }
                tabType = 4;
                myRedDot.setVisibility(View.GONE);
                syncRefreshRedDotDataType = "tabMyNum";
                break;

            default:
                break;
        }
        // Order matters: the bar is redrawn first, then the host switches content, then the tab's
        // counter is cleared.
        setSelectedTab(tabType);
        tabCallback.onTabSelected(tabType);
        clearRedDot(syncRefreshRedDotDataType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached across onCreateView calls as in the other tab fragments, so the tab
        // config is loaded only once.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab, null);
            initViews();
            loadTabConfig();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews() {
        homeTab = rootView.findViewById(R.id.rl_home);
        openBoxTab = rootView.findViewById(R.id.rl_open_box);
        limitTab = rootView.findViewById(R.id.rl_limit);
        myTab = rootView.findViewById(R.id.rl_my);

        homeRedDot = (ImageView) rootView.findViewById(R.id.iv_home_red_dot);
        openBoxRedDot = (ImageView) rootView.findViewById(R.id.iv_open_red_dot);
        limitRedDot = (ImageView) rootView.findViewById(R.id.iv_limit_red_dot);
        myRedDot = (ImageView) rootView.findViewById(R.id.iv_me_red_dot);

        homeTab.setOnClickListener(this);
        openBoxTab.setOnClickListener(this);
        limitTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        tabTexts = new TextView[tabCount];
        tabTexts[0] = (TextView) rootView.findViewById(R.id.tv_home);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.tv_class);
        tabTexts[2] = (TextView) rootView.findViewById(R.id.tv_showcart);
        tabTexts[3] = (TextView) rootView.findViewById(R.id.tv_me);
        // Tab 0 is highlighted directly because currentIndex and selectedIndex both start at 0, so
        // the setSelectedTab(1) call below sees no change and draws nothing.
        tabTexts[0].setTextColor(AppUiHelper.getColorById(activity, R.color.yellow_general_lable));

        tabIcons = new ImageView[tabCount];
        tabIcons[0] = (ImageView) rootView.findViewById(R.id.iv_home);
        tabIcons[1] = (ImageView) rootView.findViewById(R.id.iv_class);
        tabIcons[2] = (ImageView) rootView.findViewById(R.id.iv_showcart);
        tabIcons[3] = (ImageView) rootView.findViewById(R.id.iv_me);
        tabIcons[0].setSelected(true);
        setSelectedTab(tabType);
    }

    void clearRedDot(String syncRefreshRedDotDataType) {
        // A positive counter is replaced by -1, and message 9999999 is sent with the current
        // tabType; a counter of zero or less sends nothing.
        if (ConfigStore.getInstance().getInt(syncRefreshRedDotDataType) > 0) {
            ConfigStore.getInstance().put(syncRefreshRedDotDataType, Integer.valueOf(-1));
            MessageDispatcher.getInstance().sendMessage(9999999, Integer.valueOf(tabType));
        }
    }

    public void refreshRedDots() {
        int homeRedDotNum = ConfigStore.getInstance().getInt("tabTopNum");
        int openBoxRedDotNum = ConfigStore.getInstance().getInt("tabRichNum");
        int limitRedDotNum = ConfigStore.getInstance().getInt("tabAmountNum");
        int myRedDotNum = ConfigStore.getInstance().getInt("tabMyNum");
        // A dot shows only for a counter above 0, so the -1 written by clearRedDot keeps it
        // hidden. Hidden dots are INVISIBLE here but GONE when cleared by a click.
        if (homeRedDotNum > 0) {
            homeRedDot.setVisibility(View.VISIBLE);
        } else {
            homeRedDot.setVisibility(View.INVISIBLE);
        }
        if (openBoxRedDotNum > 0) {
            openBoxRedDot.setVisibility(View.VISIBLE);
        } else {
            openBoxRedDot.setVisibility(View.INVISIBLE);
        }
        if (limitRedDotNum > 0) {
            limitRedDot.setVisibility(View.VISIBLE);
        } else {
            limitRedDot.setVisibility(View.INVISIBLE);
        }
        if (myRedDotNum > 0) {
            myRedDot.setVisibility(View.VISIBLE);
        } else {
            myRedDot.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTabSelection() {
        if (currentIndex != selectedIndex) {
            int preIndex, index;
            // Both indexes are clamped to the last tab, so with four tabs an index of 5 becomes 3
            // and the arrays are never read out of range.
            if (currentIndex > tabCount - 1) {//默认4个tab  防空处理
                preIndex = tabCount - 1;
            } else {
                preIndex = currentIndex;
            }

            if (selectedIndex > tabCount - 1) {
                index = tabCount - 1;
            } else {
                index = selectedIndex;
            }

            // With remote icons, both tabs reload their URLs and fall back to the local drawables
            // as placeholder and error image; otherwise only the selected state of the local icons
            // is flipped.
            if (useRemoteIcons) {
                Glide.with(activity).load(unselectedIconUrls.get(preIndex)).placeholder(unselectedIconRes[preIndex])
                        .error(unselectedIconRes[preIndex]).into(tabIcons[preIndex]);
                Glide.with(activity).load(selectedIconUrls.get(index)).placeholder(selectedIconRes[index])
                        .error(selectedIconRes[index]).into(tabIcons[index]);
            } else {
                tabIcons[preIndex].setSelected(false);
                tabIcons[index].setSelected(true);
            }
            tabTexts[preIndex].setTextColor(AppUiHelper.getColorById(activity, R.color.gray_general_lable));
            tabTexts[index].setTextColor(AppUiHelper.getColorById(activity, R.color.yellow_general_lable));
            // Recording the drawn index makes a repeated call with the same selection do nothing.
            currentIndex = selectedIndex;
        }
    }

    private List<String> selectedIconUrls;
    private List<String> unselectedIconUrls;

    private int selectedIconRes[];
    private int unselectedIconRes[];
    private ArrayList<String> tabNames;

    /**
     * Tab 0 gets its selected URL and the others their unselected ones, matching the home tab that
     * initViews highlights.
     */
    private void loadTabIcons() {
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == 0) {
                Glide.with(activity).load(selectedIconUrls.get(i)).placeholder(R.mipmap.ic_tab_home_pressed)
                        .error(R.mipmap.ic_tab_home_pressed).into(tabIcons[0]);
            } else {
                Glide.with(activity).load(unselectedIconUrls.get(i)).placeholder(unselectedIconRes[i])
                        .error(unselectedIconRes[i]).into(tabIcons[i]);
            }
        }
    }

    void loadTabConfig() {
        tabNames = new ArrayList<String>();
        selectedIconUrls = new ArrayList<String>();
        unselectedIconUrls = new ArrayList<String>();
        unselectedIconRes = new int[4];
        selectedIconRes = new int[4];
        selectedIconRes[0] = R.mipmap.ic_tab_home_pressed;
        selectedIconRes[1] = R.mipmap.ic_tab_mh_pressed;
        selectedIconRes[2] = R.mipmap.ic_tab_limit_pressed;
        selectedIconRes[3] = R.mipmap.ic_tab_me_pressed;
        unselectedIconRes[0] = R.mipmap.ic_tab_home_normal;
        unselectedIconRes[1] = R.mipmap.ic_tab_mh_normal;
        unselectedIconRes[2] = R.mipmap.ic_tab_limit_normal;
        unselectedIconRes[3] = R.mipmap.ic_tab_me_normal;

        // The order of the stored rows sets the order of the tabs; null rows are skipped, so they
        // count against the required total of four.
        List<TabRecord> tabInfoss = TabRecord.listAll(TabRecord.class);

        if (null != tabInfoss && tabInfoss.size() > 0) {
            for (TabRecord tabitem : tabInfoss) {
                if (tabitem != null) {
                    tabNames.add(tabitem.name);
                    selectedIconUrls.add(tabitem.icon_select);
                    unselectedIconUrls.add(tabitem.icon_unselect);
                }
            }
        }
        // Both URL lists must hold exactly four entries. For example, three rows give three URLs,
        // so the local drawables are used.
        if (CollectionUtils.isNotEmpty(unselectedIconUrls) && unselectedIconUrls.size() == 4 && CollectionUtils.isNotEmpty(selectedIconUrls) && selectedIconUrls.size() == 4) {
            useRemoteIcons = true;
            loadTabIcons();
        } else {
            useRemoteIcons = false;
        }

        refreshTitles();
    }

    public void refreshTitles() {
        // Exactly four names replace the labels, but a blank name keeps that tab's existing text;
        // any other count uses the built-in string resources.
        if (CollectionUtils.isNotEmpty(tabNames) && tabNames.size() == 4) {
            String title;
            for (int i = 0; i < tabNames.size(); i++) {
                title = tabNames.get(i);
                if (TextUtils2.isNotBlank(title)) {
                    tabTexts[i].setText(title);
                }
            }
        } else {
            tabTexts[0].setText(getString(R.string.tab_home_lable));
            tabTexts[1].setText(getString(R.string.tab_mh_lable));
            tabTexts[2].setText(getString(R.string.tab_limit_lable));
            tabTexts[3].setText(getString(R.string.tab_me_label));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A type outside 1 to 4 is still stored in tabType but leaves selectedIndex unchanged, so the
     * bar does not move.
     */
    public void setSelectedTab(int type) {
        tabType = type;
        switch (tabType) {
            case 1:
                selectedIndex = 0;
                break;
            case 2:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 2;
                break;
            case 4:
                selectedIndex = 3;
                break;
        }
        updateTabSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRedDots();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        tabCallback = null;
    }

    @Override
    protected void onMessage(Message msg) {

    }

    public interface TabSelectCallback {

        public void onTabSelected(int tabType);
    }
}
