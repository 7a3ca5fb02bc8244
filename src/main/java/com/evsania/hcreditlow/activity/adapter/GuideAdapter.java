/*
 * Runs a first-launch intro pager with one page per image in `guideImages`. Every page view is
 * inflated up front and reused; each time a page is instantiated it gets its image, its title and
 * tip text by index, and a click handler. Page changes move the dot indicator to the same index.
 * Tapping the `guide_account` view on any page saves the flag that marks the guide as seen, opens
 * the main screen, finishes this activity, and records a statistics event.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.view.DotGroup;
import com.evsania.statissdk.core.StatisApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导界面
 */

public class GuideAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private Activity activity;

    private DotGroup dotGroup;

    private int[] guideImages;

    /**
     * One view per image, created once in the constructor. `instantiateItem` and `destroyItem`
     * attach and detach these same instances instead of inflating new ones.
     */
    private List<View> pageViews = new ArrayList<View>();

    public GuideAdapter(Activity activity, ViewPager viewPager, DotGroup dotGroup, int[] guideImages) {
        this.activity = activity;
        this.dotGroup = dotGroup;
        this.guideImages = guideImages;
        // The adapter registers itself as the pager's page listener, so `onPageSelected` keeps the
        // dots in step. This replaces any listener set earlier through this same setter.
        viewPager.setOnPageChangeListener(this);

        for (int i = 0; i < this.guideImages.length; i++) {
            // Inflating with a null parent gives a view with no layout params yet; the pager
            // supplies them when the view is added.
            pageViews.add(LayoutInflater.from(this.activity).inflate(R.layout.item_guide, null));
        }
    }

    /**
     * The "seen" flag is saved before navigating, so the guide is marked as seen even if the new
     * activity is interrupted. `finish()` removes the guide from the back stack.
     */
    private void enterMainActivity() {
        //标记已经进入过应用，不再显示向导画面
        ConfigManager.put("KEY_SHOW_GUIDER", true);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        activity.finish();
    }

    @Override
    public int getCount() {
        return pageViews != null ? pageViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // `instantiateItem` returns the page view itself, so identity is the correct match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        ImageView guideBannerView = (ImageView) view.findViewById(R.id.iv_guide_banner);
        TextView accountTv = (TextView) view.findViewById(R.id.guide_account);
        // `guideImages` and `pageViews` have the same length, so any position the pager asks for
        // is in range for both.
        guideBannerView.setImageResource(guideImages[position]);
        accountTv.setOnClickListener(this);
        // The view is inserted at index 0 of the container, and the same cached instance is
        // returned as the page key.
        container.addView(view, 0);
        bindPage(view, position);
        return pageViews.get(position);
    }

    private void bindPage(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.guide_title_tv);
        TextView guideTip = (TextView) view.findViewById(R.id.guide_tip_tv);

        // Only the first three pages get text. Any later page keeps whatever text its layout
        // defines.
        switch (position) {
            case 0:
                title.setText(R.string.guide_borrow);
                guideTip.setText(R.string.guide_borrow_tip);
                break;
            case 1:
                title.setText(R.string.guide_repay);
                guideTip.setText(R.string.guide_repay_tip);
                break;
            case 2:
                title.setText(R.string.guide_quick_flush);
                guideTip.setText(R.string.guide_quick_flush_tip);
                break;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached and stays in `pageViews`, so the next `instantiateItem` for
        // this position reuses it.
        container.removeView(pageViews.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dot index and page index are the same, so the dot group must have at least as many dots
        // as there are pages.
        dotGroup.setCurrentDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The screen changes first and the statistics event is recorded after that, in the
            // same click.
            case R.id.guide_account: {
                enterMainActivity();
                StatisApi.recordEvent("AE00003");
                break;
            }
        }
    }
}
