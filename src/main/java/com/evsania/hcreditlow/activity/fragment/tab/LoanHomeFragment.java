/*
 * Home tab showing a highlighted score and card count, a credit-test button and a list of credit
 * guides loaded through HomeDataParser. On first creation, gotoLogin wires clicks, the texts and
 * the RecyclerView, and initAdapter then fills the list. A click on the button or on a guide item
 * opens ArchivesActivity through FragmentNavigator with code 41 or 43; an item also passes its
 * guide under "data". onMessage reacts to one message code by showing the credit result panel and
 * swapping the banner.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.adapter.CreditGuideAdapter;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.model.CreditGuideInfo;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;

import java.io.Serializable;
import java.util.List;

/**
 * 首页
 *
 */
public class LoanHomeFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;

    private View rootView;

    private RecyclerView recyclerView;

    private CreditGuideAdapter adapter;

    private List<CreditGuideInfo> creditGuides;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached. On later calls it is detached from its old parent,
        // because a View can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_loan_home, null);
            gotoLogin();
            // Must run after gotoLogin, which assigns recyclerView. In the other order, setAdapter
            // would be called on a null field.
            initAdapter();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // Only this message code changes the layout: the result panel is shown, the test button
        // hidden and the banner image replaced. Any other code goes only to the base class.
        switch (message.what) {
            case 268435489:
                rootView.findViewById(R.id.ll_credit_result).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_test_credit).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_home_banner).setBackgroundResource(R.mipmap.bg_loan_banner_2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes the first compInput.length() characters bold and sized to DIMEN_125PX. For example,
     * "65分" with "65" styles the two digits and leaves "分" plain. The prefix is not checked
     * against srcText. If compInput is longer than srcText, setSpan throws.
     */
    private SpannableStringBuilder buildHighlightText(String srcText, String compInput){
        SpannableStringBuilder  spannable = new SpannableStringBuilder(srcText);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(styleSpan, 0, compInput.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // false means the size is given in pixels, not dip.
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.DIMEN_125PX), false),
                0, compInput.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }


    private void gotoLogin(){
        rootView.findViewById(R.id.btn_test_credit).setOnClickListener(this);
        // onClick has a case only for btn_test_credit, so taps on ll_credit_guide reach no branch.
        rootView.findViewById(R.id.ll_credit_guide).setOnClickListener(this);

        ((TextView)rootView.findViewById(R.id.tv_score)).setText(buildHighlightText("65分", "65"));
        ((TextView)rootView.findViewById(R.id.tv_card_number)).setText(buildHighlightText("2张", "2"));

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_credit_guide);
        // Item changes will not resize the RecyclerView itself, so it skips re-measuring its own
        // size.
        recyclerView.setHasFixedSize(true);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        //设置item的分割线
        int height = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        // Height of the gap placed under each card.
        recyclerView.addItemDecoration(new SpacingItemDecoration(height));
        // The list does not take part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //测一测
            case R.id.btn_test_credit:
                // Request code 41 is passed through to FragmentNavigator unchanged.
                FragmentNavigator.startActivity(activity, ArchivesActivity.class, 41);
                break;
        }
    }

    private void initAdapter(){
        adapter = new CreditGuideAdapter(activity);

        // itemClickListener is a field initialiser, so it is already set when initAdapter runs.
        adapter.setOnItemClickListener(itemClickListener);

        // The list is kept in a field so item clicks can look up the guide by its position.
        creditGuides = HomeDataParser.loadCreditGuideList();
        adapter.addGuides(creditGuides);

        recyclerView.setAdapter(adapter);
    }


    private CreditGuideAdapter.GuideItemClickListener itemClickListener =  new CreditGuideAdapter.GuideItemClickListener(){

        @Override
        public void onItemClick(View view, int position) {
            Bundle params = new Bundle();
            // When the list is empty, the bundle is sent without "data". position indexes
            // creditGuides directly, so adapter order must match list order.
            if (CollectionUtils.isNotEmpty(creditGuides)) {
                params.putSerializable("data", (Serializable) creditGuides.get(position));
            }

            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 43,
                    params);
        }
    };



    /*
     * 设置card的间隔, 只处理垂直方向
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so every item, including the last, gets the gap below
            // it and the first has none above.
            outRect.bottom = spacing;
        }
    }

}
