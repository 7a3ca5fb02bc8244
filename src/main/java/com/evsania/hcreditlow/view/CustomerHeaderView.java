/*
 * Pull-to-refresh header that inflates its layout once, then switches an arrow, a spinner and a
 * hint text as its overridden methods are called. The loading flag is the only state shared
 * between calls. e() sets it and a(boolean) clears it, and the per-move method reads it to choose
 * between arrow and spinner. d() flips the arrow with a 150 ms half turn, and c() drops that flip.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.DateUtils;

/**
 * 自定义刷新头部
 */

public class CustomerHeaderView extends LinearLayout implements com.andview.refreshview.a.b {

    private TextView timeText;
    private RelativeLayout headerContent;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText,lastUpdateText;

    private Animation rotateUpAnim,rotateDownAnim;

    /**
     * True from e() until a(boolean); while set, the per-move method keeps the spinner shown and
     * the arrow hidden.
     */
    private boolean loading = false;

    public CustomerHeaderView(Context context) {
        this(context,null);
    }

    public CustomerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_xrefreshview_header,this);

        headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
        arrowImage = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);

        hintText = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);

        timeText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        lastUpdateText = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

        timeText.setText(DateUtils.formatCurrentTime("HH:mm:ss"));

        // Half turn about the arrow's own centre (0.5 of its width and height). Fill-after keeps
        // the arrow at its end angle until clearAnimation removes the transformation.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(150);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(150);
        rotateDownAnim.setFillAfter(true);

    }


    @Override
    public void a() {
        setVisibility(GONE);
    }

    @Override
    public void a(double movePercent, int offsetY, int deltaY) {

        // The three move arguments are not read; only the loading flag picks which of arrow and
        // spinner is visible.
        if (loading){
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void a(boolean success) {
        loading = false;
        // Clearing removes any kept flip, so the arrow is upright when it is next shown.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        hintText.setText(R.string.pull_to_refresh_finish);
    }

    @Override
    public void b() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void c() {
        // Dropping the animation snaps the arrow back upright, because the flipped angle was held
        // only through fill-after.
        arrowImage.clearAnimation();
        hintText.setText(R.string.pull_down_text);
    }

    @Override
    public void d() {
        arrowImage.clearAnimation();
        // Always runs from 0 to -180 degrees, and the arrow stays flipped afterwards.
        arrowImage.startAnimation(rotateUpAnim);
        hintText.setText(R.string.pull_release_text);
    }

    @Override
    public void e() {
        // Set before the views change, so later move calls keep showing the spinner.
        loading = true;
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hintText.setText(R.string.pull_load_more_ongoing_text);
    }

    @Override
    public int getHeaderHeight() {
        if (headerContent != null) {
            // This is zero until the header has been laid out.
            return headerContent.getHeight();
        }
        // Falls back to 60 dp converted to pixels and truncated: 180 at density 3, 165 at density
        // 2.75.
        return (int)(60f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setRefreshTime(long time) {
        timeText.setText(DateUtils.formatCurrentTime("HH:mm:ss"));
    }
}
