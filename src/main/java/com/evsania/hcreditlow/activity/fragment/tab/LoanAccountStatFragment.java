/*
 * Shows an account's spending by category, its income and the net balance, read from the
 * Serializable "data" entry in the fragment's arguments. onCreateView inflates the layout only
 * once and keeps it in rootView. On that first pass it calls gotoLogin, whose body is empty, and
 * then showAccountInfo, which writes each amount into its TextView: spending with a "-" prefix and
 * income with "+". Later calls return the cached view after detaching it from its old parent.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.model.AccountInfo;
import com.evsania.hcreditlow.platform.util.TextUtils2;

/**
 * 账户收支统计页面
 *
 */
public class LoanAccountStatFragment extends BaseHomeFragment implements View.OnClickListener{

    private Activity activity;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view must be removed from its previous
        // container before the framework attaches it again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_loan_account_stat, null);
            gotoLogin();
            showAccountInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void gotoLogin(){

    }

    private void showAccountInfo(){
        // getArguments() must be non-null here. A missing "data" entry falls back to a default
        // AccountInfo, so the labels still get filled.
        AccountInfo accountInfo = (AccountInfo)this.getArguments().getSerializable("data");
        if(null == accountInfo){
            accountInfo = new AccountInfo();
        }

        ((TextView)rootView.findViewById(R.id.tv_traffic)).setText("-" + formatMoney(accountInfo.getTraffic()));
        ((TextView)rootView.findViewById(R.id.tv_live)).setText("-" + formatMoney(accountInfo.getLive()));
        ((TextView)rootView.findViewById(R.id.tv_hospital)).setText("-" + formatMoney(accountInfo.getHospital()));
        ((TextView)rootView.findViewById(R.id.tv_social)).setText("-" + formatMoney(accountInfo.getSocial()));
        ((TextView)rootView.findViewById(R.id.tv_other)).setText("-" + formatMoney(accountInfo.getOther()));

        ((TextView)rootView.findViewById(R.id.tv_salary_income)).setText("+" + formatMoney(accountInfo.getSalaryIncome()));
        ((TextView)rootView.findViewById(R.id.tv_other_income)).setText("+" + formatMoney(accountInfo.getOtherIncome()));


        // Net equals both incomes minus all five spending categories. For example, salary 5000
        // plus other income 500, minus 1200 of spending, gives 4300. This total gets no sign
        // prefix.
        double exportNum =  accountInfo.getSalaryIncome()
                                + accountInfo.getOtherIncome()
                                 - accountInfo.getTraffic()
                                - accountInfo.getLive()
                                - accountInfo.getHospital()
                                - accountInfo.getOther()
                                - accountInfo.getSocial();
        ((TextView)rootView.findViewById(R.id.tv_total_money)).setText(formatMoney(exportNum));
    }

    private String formatMoney(double money){
        return TextUtils2.formatDecimal(money);
    }

    @Override
    public void onClick(View view) {

    }
}
