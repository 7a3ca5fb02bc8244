/*
 * "My" tab that inflates fragment_loan_me once and keeps it in rootView. Later calls return the
 * same view after removing it from any earlier parent. initViews runs only on the first inflation
 * and has an empty body.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;

/**
 * 我的Fragment
 *
 */
public class LoanMeFragment extends BaseHomeFragment {

    private Activity activity;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached view: it is built on the first call and reused afterwards.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_loan_me, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(){

    }

}
