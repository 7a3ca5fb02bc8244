/*
 * Collects seven amounts, five spending fields and two income fields, from a single form. On a
 * button tap it checks that none is blank, showing a toast for the first empty one. It then parses
 * each amount to a double and sends them as one AccountInfo through MessageDispatcher, using code
 * 268435488. onCreateView inflates the layout once and binds the fields, which must happen before
 * any tap.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.model.AccountInfo;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;

public class LoanAccountInputFragment extends BaseHomeFragment implements
        View.OnClickListener {

    private Activity activity;
    private View rootView;

    private EditText etTraffic,etLive ,etHospital,etSocial,etOther,etOtherIncome,etSalaryIncome;

    /**
     * Trims the text and parses it; for example " 12.5 " gives 12.5. Blank text gives 0. Text that
     * is not a number makes Double.parseDouble throw NumberFormatException.
     */
    private double getAmount(EditText editText){
        String text = editText.getText().toString().trim();
        double amount = 0;
        if(TextUtils2.isNotBlank(text)){
            amount = Double.parseDouble(text);
        }
        return amount;
    }

     /**
      * Despite its name, this method only binds the submit button and the seven input fields.
      * onCreateView calls it once, right after inflating.
      */
     void gotoLogin() {
        rootView.findViewById(R.id.btn_account_stat).setOnClickListener(this);

         etTraffic = (EditText) rootView.findViewById(R.id.et_traffic);
         etLive = (EditText) rootView.findViewById(R.id.et_live);
         etHospital = (EditText) rootView.findViewById(R.id.et_hospital);
         etSocial = (EditText) rootView.findViewById(R.id.et_social);
         etOther = (EditText) rootView.findViewById(R.id.et_other);
         etOtherIncome = (EditText) rootView.findViewById(R.id.et_other_income);
         etSalaryIncome = (EditText) rootView.findViewById(R.id.et_salary_income);

    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first blank one. It
     * returns true only when all seven have text, so in onClick the zero fallback of getAmount is
     * never reached for blank input.
     */
    private boolean validateInputs(){
        boolean result = false;
        String etTrafficText =  etTraffic.getText().toString().trim();
        String etLiveText = etLive.getText().toString().trim();
        String etHospitalText = etHospital.getText().toString().trim();
        String etSocialText = etSocial.getText().toString().trim();
        String etOtherText = etOther.getText().toString().trim();
        String etOtherIncomeText = etOtherIncome.getText().toString().trim();
        String etSalaryIncomeText = etSalaryIncome.getText().toString().trim();

        if(TextUtils2.isBlankOrNullText(etTrafficText))
            showToast("请输入交通费用!");
        else if(TextUtils2.isBlankOrNullText(etLiveText))
            showToast("请输入居家费用!");
        else if(TextUtils2.isBlankOrNullText(etHospitalText))
            showToast("请输入医疗费用!");
        else if(TextUtils2.isBlankOrNullText(etSocialText))
            showToast("请输入社交费用!");
        else if(TextUtils2.isBlankOrNullText(etOtherText))
            showToast("请输入其它费用!");
        else if(TextUtils2.isBlankOrNullText(etOtherIncomeText))
            showToast("请输入其他收入费用!");
        else if(TextUtils2.isBlankOrNullText(etSalaryIncomeText))
            showToast("请输入工资收入!");
        else
            result = true;

        return result;

    }



    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.btn_account_stat:
              if(validateInputs()){
                  AccountInfo accountInfo = new AccountInfo();
                  accountInfo.setTraffic(getAmount(etTraffic));
                  accountInfo.setLive(getAmount(etLive));
                  accountInfo.setHospital(getAmount(etHospital));
                  accountInfo.setSocial(getAmount(etSocial));
                  accountInfo.setOther(getAmount(etOther));
                  accountInfo.setOtherIncome(getAmount(etOtherIncome));
                  accountInfo.setSalaryIncome(getAmount(etSalaryIncome));
                  // Only the message is sent here; whichever handler receives this code acts on
                  // the AccountInfo.
                  MessageDispatcher.getInstance().sendMessage(268435488,accountInfo);
              }

               break;
           default:
               break;
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the limit screen, the view is inflated once and reused, and is detached from its
        // previous parent before being returned again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_loan_account_input, null);
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

}
