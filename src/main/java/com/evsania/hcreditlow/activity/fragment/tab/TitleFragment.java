/*
 * Title bar that shows either a logo (type 1) or a text title (type 2), plus a right icon with a
 * message red dot and a right-hand step text. setTitleType, setTitleText and setTextStyle only
 * store values, which initViews applies when the view is first built, so they affect the first
 * display only if called before onCreateView. Clicks on the right icon go to the host activity
 * through TitleCallback, which the activity must implement. Clicks on the step text open the login
 * screen or, when logged in, a web page built from the "myincome_url" config. The red dot follows
 * the logged-in user's message count.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.UrlBuilder;

/**
 * tab title
 * 
 */
public class TitleFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = TitleFragment.class.getSimpleName();
    private Activity activity;
    private View rootView;
    /**
     * view list
     **/
    private TextView titleView, rightStepView;
    private ImageView msgRedDot, logoView, rightView;

    /**
     * title type logo and text **/
    private int titleType = 1;

    /**
     * title text
     **/
    private String titleText = "";
    /**
     * title style
     **/
    private int titleTextStyle = 0;

    private TitleCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement TitleCallback; any other activity makes attach throw.
        if (activity instanceof TitleCallback) {
            callback = (TitleCallback) activity;
        } else {
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TitleCallback接口!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                onRightClick();
                break;
            case R.id.header_right_step:
                // 判断是否登录
                if (!UserContext.isLoggedIn()) {
                    AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, false);
                } else {
                    // Opens the web screen with the built income URL, a tag, a refresh flag and a
                    // localized title, all passed as strings.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlBuilder.buildUrl(ConfigManager.getString("myincome_url")));
                    bundle.putString("tag", "income");
                    bundle.putString("refresh", "true");
                    bundle.putString("title", activity.getString(R.string.my_in_come_lable));
                    AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                }
                break;
        }
    }

    // 右边icon的回调
    private void onRightClick() {
        callback.onTitleRightClick();
    }

    /**
     * 是否显示右边的图标
     */
    private void refreshRightVisibility() {
        // When logged in, the dot is updated only if the icon is already visible. When logged out,
        // the icon is hidden with GONE, whereas hideRightIcon uses INVISIBLE.
        if (UserContext.isLoggedIn()) {
            if (rightView != null && rightView.getVisibility() == View.VISIBLE) {
                if (UserContext.getUser().getMessagecount() > 0) {
                    msgRedDot.setVisibility(View.VISIBLE);
                } else {
                    msgRedDot.setVisibility(View.GONE);
                }
            }
        } else {
            rightView.setVisibility(View.GONE);
            msgRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and detached from its old parent on later calls, so initViews
        // runs once per instance.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_title, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        logoView = (ImageView) rootView.findViewById(R.id.iv_title_logo);
        rightView = (ImageView) rootView.findViewById(R.id.tv_title_right);
        rightView.setOnClickListener(this);
        // The icon stays hidden until showRightIcon is called.
        rightView.setVisibility(View.INVISIBLE);

        msgRedDot = (ImageView) rootView.findViewById(R.id.iv_msg_red_dot);
        msgRedDot.setVisibility(View.GONE);

        rightStepView = (TextView) rootView.findViewById(R.id.header_right_step);
        rightStepView.setOnClickListener(this);
        // Applies the stored title type and text; the stored style is applied on the next line
        // rather than through setTitle.
        setTitle(titleType, (TextUtils2.isNotBlank(titleText) ? titleText : ""), Typeface.NORMAL);
        titleView.setTypeface(Typeface.defaultFromStyle(titleTextStyle));
    }

    /**
     * set title type
     * 
     * @param type
     */
    public void setTitleType(int type) {
        titleType = type;
    }

    /**
     * set title type text or logo
     * 
     * @param type
     * @param defaultTitleText
     */
    public void setTitle(int type, String defaultTitleText, int textStyle) {
        // A type other than 1 or 2 leaves the title and logo as they are, while the step text is
        // hidden in every case.
        switch (type) {
            case 1:
                titleView.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);
                break;

            case 2:
                titleView.setText(defaultTitleText);
                titleView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
                break;
        }
        rightStepView.setVisibility(View.GONE);
    }

    /**
     * set title text
     * 
     * @param titleText
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * show right icon
     */
    public void showRightIcon() {
        // Logged-in users see the icon, and the dot appears only for a message count above 0;
        // logged-out users get the icon INVISIBLE and no dot.
        if (UserContext.isLoggedIn()) {
            rightView.setVisibility(View.VISIBLE);
            if (UserContext.getUser().getMessagecount() > 0) {
                msgRedDot.setVisibility(View.VISIBLE);
            } else {
                msgRedDot.setVisibility(View.GONE);
            }
        } else {
            rightView.setVisibility(View.INVISIBLE);
            msgRedDot.setVisibility(View.GONE);
        }
    }

    public void setTextStyle(int textStyle) {
        this.titleTextStyle = textStyle;
    }

    /**
     * hide right icon
     */
    public void hideRightIcon() {
        rightView.setVisibility(View.INVISIBLE);
        msgRedDot.setVisibility(View.GONE);
    }

    public static interface TitleCallback {
        public void onTitleRightClick();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRightVisibility();
    }
}
