/*
 * Builds an auto-scrolling banner carousel from locally stored advert records and keeps a row of
 * page dots in step with it. Construction inflates the layout, configures the scroller and loads
 * the records at once. Loading queries the records for the current login state and inflates one
 * item for each record, up to five. It loads each image asynchronously and wires each click to
 * open a web page or a link. The image callback sets needsRefresh, which refreshIfNeeded reads to
 * decide whether to reload, and the scroller reports page changes back through onPageSelected to
 * move the current dot.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AdvertRecord;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoadCallback;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.statissdk.core.StatisApi;

import java.util.List;

public class AdvertisementRelativeLayout extends RelativeLayout implements AdHorizonScrollLayout.OnTouchScrollListener {

    /**
     * Holds the banner image of one inflated item; a new holder is made for each item and is not
     * kept after the loop.
     */
    private class ViewHolder {
        ImageView image;
    }

    private AdHorizonScrollLayout adLayout;
    private DotGroup dotGroup;
    private Context context;
    /**
     * Set only by the image-load callback; true means the most recently finished image came back
     * without a bitmap.
     */
    private boolean needsRefresh;

    public AdvertisementRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AdvertisementRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AdvertisementRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Rebuilds every banner page from scratch, so calling it again does not duplicate pages. Any
     * exception from the query, inflation or image loader is caught and printed, leaving the
     * carousel as far as it got.
     */
    private void loadAdvertisements() {
        try {
            List<AdvertRecord> list = null;
            // Both branches run the same query; only the isLogin value differs, 1 when a user is
            // logged in and 0 otherwise.
            if (UserContext.isLoggedIn()){
                list = AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2),String.valueOf(1)); 
            }else {
                list = AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2),String.valueOf(0)); 
            }
            // Cleared before the empty check so that a reload that finds no records leaves no old
            // pages behind the hidden container.
            adLayout.removeAllViews();
           if (list.size() == 0) {
                findViewById(R.id.rel_banner_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rel_banner_container).setVisibility(View.VISIBLE);
                AdvertRecord record;
                for (int i = 0; i < list.size(); i++) {
                    // at most five banners are shown
                    if ( i == 5){
                        break;
                    }
                    record = list.get(i);
                    record.position = i;
                    // The first dot is marked while the first record is handled; onPageSelected
                    // skips this when the dot group is not visible.
                    if (i == 0) {
                        onPageSelected(i);
                    }
                    View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
                    ViewHolder holder = new ViewHolder();
                    holder.image = (ImageView) view.findViewById(R.id.iv_banner_ad_pic);
                    // Loading is asynchronous and the loading drawable shows meanwhile. Each
                    // callback overwrites needsRefresh, so with three banners where only the last
                    // to finish succeeds, the flag ends false.
                    ImageLoader.getInstance().load(context, record.adverturl, holder.image,
                            R.drawable.bg_img_loading_l, R.drawable.bg_img_loading_l, new ImageLoadCallback() {

                                @Override
                                public void onBitmapLoaded(Object sender, ImageView imageView, Bitmap bitmap) {
                                    if (bitmap == null) {
                                        needsRefresh = true;
                                    } else {
                                        needsRefresh = false;
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                    
                    ((View) holder.image.getParent()).setTag(record);
                    // The record is read back from the tag on the image's parent, so each click
                    // acts on the record of the page that was tapped.
                    holder.image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AdvertRecord record = (AdvertRecord) ((View) v.getParent()).getTag();

                            // Mode 1 opens the content in the in-app web page and mode 3 hands it
                            // to the system as a VIEW intent in a new task. Other modes open
                            // nothing, but every click is still recorded below.
                            if (record.openmode == 1) {
                                if (TextUtils2.isNotBlank(record.opencontent)) {
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.putExtra("url", record.opencontent);
                                    context.startActivity(intent);
                                }
                            } else if (record.openmode == 2) {

                            } else if (record.openmode == 3) {
                                if (TextUtils2.isNotBlank(record.opencontent)) {
                                    try {
                                        Uri uri = Uri.parse(record.opencontent);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            StatisApi.recordEventWithLabel("AE00178", record.opencontent);

                        }
                    });
                    adLayout.addView(view);
                }
                adLayout.startAutoScroll();

                // Dot count is capped like the page count: seven records give five dots, three
                // give three.
                dotGroup.setDotCount(list.size()>5?5:list.size());
                dotGroup.setCurrentDot(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scroller settings are applied before loadAdvertisements, which starts auto-scroll on the
     * configured layout.
     */
    void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_advertisement, this);

        adLayout = (AdHorizonScrollLayout) findViewById(R.id.home_ad_autoscrollview);
        adLayout.setEnableOverScroll(false);
        adLayout.setLockAllWhenTouch(true);
        adLayout.setScrollSlop(1.75f);
        adLayout.setAutoCircle(true);
        adLayout.setOnTouchScrollListener(this);
        adLayout.setOnTouchListener(touchListener);
        adLayout.setSNAP_VELOCITY(20);
        adLayout.setDURATION(100);
        dotGroup = (DotGroup) findViewById(R.id.home_dot_group);
        dotGroup.setTag("");
        loadAdvertisements();
    }

    /**
     * Returns false so the scroller still gets every event. A move, or any event while the touch
     * is locked, pauses auto-scroll, and lifting the finger resumes it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE || adLayout.touchLocked) {
                adLayout.stopAutoScroll();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                adLayout.startAutoScroll();
            }
            return false;
        }
    };

    /**
     * Called by the scroller on page changes and by loadAdvertisements for the first page; the dot
     * changes only while the dot group is visible.
     */
    @Override
    public void onPageSelected(int position) {
        if (dotGroup != null && dotGroup.getVisibility() == View.VISIBLE) {
            dotGroup.setCurrentDot(position);
        }
    }

    /**
     * Reloads only when the last image callback had a null bitmap; before any callback has run the
     * flag is false and nothing happens.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            loadAdvertisements();
        }
    }

    public void refresh() {
        loadAdvertisements();
    }

    public void startScroll() {
        adLayout.startAutoScroll();
    }

    public void stopScroll() {
        adLayout.stopAutoScroll();
    }

    @Override
    public void onScrollChanged(int l, int t) {

    }

    @Override
    public void onTouchScroll(View view, float l, float t) {

    }

}
