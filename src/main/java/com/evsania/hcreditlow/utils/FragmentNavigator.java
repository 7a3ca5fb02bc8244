/*
 * Maps integer type codes to new fragment instances, and starts host activities with the code
 * stored in the Intent under the "FRAGMNET_TYPE" extra. General screens come from createFragment.
 * The home screen has its own code set in createHomeFragment, where several codes read flags from
 * ConfigStore and ConfigManager to choose between variants. Unknown codes in either map give null,
 * so callers have to check the result before using it.
 */
package com.evsania.hcreditlow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evsania.hcreditlow.activity.fragment.AddBankFragment;
import com.evsania.hcreditlow.activity.fragment.AddBankMyFragment;
import com.evsania.hcreditlow.activity.fragment.AddCreditBankFragment;
import com.evsania.hcreditlow.activity.fragment.BasicInfoFragment;
import com.evsania.hcreditlow.activity.fragment.ContactFragment;
import com.evsania.hcreditlow.activity.fragment.CreateBorrowPlanFragment;
import com.evsania.hcreditlow.activity.fragment.CreditGuideFragment;
import com.evsania.hcreditlow.activity.fragment.ForgetPasswordFragment;
import com.evsania.hcreditlow.activity.fragment.IdentityAuthFragment;
import com.evsania.hcreditlow.activity.fragment.InputCreditTestInfoFragment;
import com.evsania.hcreditlow.activity.fragment.MessageListFragment;
import com.evsania.hcreditlow.activity.fragment.ModifyDrawingsPasswordFragment;
import com.evsania.hcreditlow.activity.fragment.ModifyMobileFragment;
import com.evsania.hcreditlow.activity.fragment.MoreFeedBackFragment;
import com.evsania.hcreditlow.activity.fragment.MoreInfoFragment;
import com.evsania.hcreditlow.activity.fragment.MyBankListFragment;
import com.evsania.hcreditlow.activity.fragment.MyCreditDetailFragment;
import com.evsania.hcreditlow.activity.fragment.OperatorFragment;
import com.evsania.hcreditlow.activity.fragment.OrderFinishedFragment;
import com.evsania.hcreditlow.activity.fragment.OrderInstallmentFragment;
import com.evsania.hcreditlow.activity.fragment.OrderListFragment;
import com.evsania.hcreditlow.activity.fragment.OrderSingleDetailFragment;
import com.evsania.hcreditlow.activity.fragment.ProgressFragment;
import com.evsania.hcreditlow.activity.fragment.ReplaceCreditFragment;
import com.evsania.hcreditlow.activity.fragment.SafeSetFragment;
import com.evsania.hcreditlow.activity.fragment.Template4LklFragment;
import com.evsania.hcreditlow.activity.fragment.TemplateFragment;
import com.evsania.hcreditlow.activity.fragment.VideoFragment;
import com.evsania.hcreditlow.activity.fragment.VideoRecordFragment;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.activity.fragment.home.ComputerAuditFragment;
import com.evsania.hcreditlow.activity.fragment.home.Drawings4LklFragment;
import com.evsania.hcreditlow.activity.fragment.home.DrawingsFragment;
import com.evsania.hcreditlow.activity.fragment.home.DrawingsPasswordFragment;
import com.evsania.hcreditlow.activity.fragment.home.DrawingsProgress4LklFragment;
import com.evsania.hcreditlow.activity.fragment.home.DrawingsProgressFragment;
import com.evsania.hcreditlow.activity.fragment.home.ErrorFragment;
import com.evsania.hcreditlow.activity.fragment.home.OverdueAffirmFragment;
import com.evsania.hcreditlow.activity.fragment.home.OverdueFragment;
import com.evsania.hcreditlow.activity.fragment.home.OverdueRepayPartFragment;
import com.evsania.hcreditlow.activity.fragment.home.OverdueWithholdingFragment;
import com.evsania.hcreditlow.activity.fragment.home.QuestionTimeoutFragment;
import com.evsania.hcreditlow.activity.fragment.home.RepayFragmentCurrentFinish;
import com.evsania.hcreditlow.activity.fragment.home.RepaymentAffirmFragment;
import com.evsania.hcreditlow.activity.fragment.home.RepaymentAllFragment;
import com.evsania.hcreditlow.activity.fragment.home.RepaymentFinishedFragment;
import com.evsania.hcreditlow.activity.fragment.home.RepaymentFragment;
import com.evsania.hcreditlow.activity.fragment.home.RepaymentIngFragment;
import com.evsania.hcreditlow.activity.fragment.home.Unapproved4LklFragment;
import com.evsania.hcreditlow.activity.fragment.home.UnapprovedFragment;
import com.evsania.hcreditlow.activity.fragment.home.UnderReviewFragment;
import com.evsania.hcreditlow.activity.fragment.home.WithDrawFailFragment;
import com.evsania.hcreditlow.activity.fragment.tab.HomeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.HomeWebFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanAccountStatFragment;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;

public class FragmentNavigator {

    /**
     * Returns null for any code without a case, for example 0, 1, 3, 23, 24, 32 to 40, and 44 to
     * 70; the codes are not contiguous.
     */
    public static Fragment createFragment(int type) {
        Fragment fragment = null;
        switch (type) {
            // Every call builds a new fragment. The order of the case labels does not affect
            // matching, so code 2 listed after 31 and codes 41 to 43 and 101 still match normally.
            case 4:
                fragment = new ForgetPasswordFragment();
                break;
            case 5:
                fragment = new ModifyMobileFragment();
                break;
            case 6:
                fragment = new SafeSetFragment();
                break;
            case 7:
                fragment = new OrderListFragment();
                break;
            case 8:
                fragment = new OrderSingleDetailFragment();
                break;
            case 9:
                fragment = new AddBankFragment();
                break;
            case 10:
                fragment = new MyBankListFragment();
                break;
            case 11:
                fragment = new AddCreditBankFragment();
                break;
            case 12:
                fragment = new IdentityAuthFragment();
                break;
            case 13:
                fragment = new BasicInfoFragment();
                break;
            case 14:
                // The Lkl template is chosen only when the config value "loan_product_type" equals
                // "2"; a null or any other value gives TemplateFragment, since "2".equals(null) is
                // false.
                fragment = "2".equals(ConfigManager.getString("loan_product_type")) ? new Template4LklFragment() : new TemplateFragment();
                break;
            case 15:
                fragment = new ContactFragment();
                break;
            case 16:
                fragment = new VideoFragment();
                break;
            case 17:
                fragment = new VideoRecordFragment();
                break;
            case 18:
                fragment = new MoreInfoFragment();
                break;
            case 19:
                fragment = new MoreFeedBackFragment();
                break;
            case 20:
                fragment = new ModifyDrawingsPasswordFragment();
                break;
            case 21:
                fragment = new DrawingsPasswordFragment();
                break;
            case 22:
                fragment = new ProgressFragment();
                break;
            case 25:
                fragment = new OperatorFragment();
                break;
            case 26:
                fragment = new MyCreditDetailFragment();
                break;
            case 27:
                fragment = new CreateBorrowPlanFragment();
                break;
            case 28:
                fragment = new ReplaceCreditFragment();
                break;
            case 29:
                fragment = new RepaymentAffirmFragment();
                break;
            case 30:
                fragment = new OverdueAffirmFragment();
                break;
            case 31:
                fragment = new RepaymentAllFragment();
                break;
            case 2:
                fragment = new MessageListFragment();
                break;
            case 71:
                fragment = new OrderInstallmentFragment();
                break;
            case 72:
                fragment = new OrderFinishedFragment();
                break;

            case 41:
                fragment = new InputCreditTestInfoFragment();
                break;
            case 42:
                fragment = new LoanAccountStatFragment();
                break;
            case 43:
                fragment = new CreditGuideFragment();
                break;
            case 101:
                fragment = new AddBankMyFragment();
                break;
        }
        return fragment;
    }

    /**
     * 通过 Activity来启动
     */
    public static void startActivity(Activity activity, Class cls, int type) {
        Intent intent = new Intent(activity, cls);
        // The key is spelled "FRAGMNET_TYPE" in every starter here, and any reader of this extra
        // has to use the same spelling.
        intent.putExtra("FRAGMNET_TYPE", type);
        activity.startActivity(intent);

    }


    /**
     * 通过 Activity来启动  并带返回值 (没有附加值)
     */
    public static void startActivityForResult(Activity activity, Class cls, int type, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FRAGMNET_TYPE", type);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * 通过 Activity来启动  并带返回值 （有附加值）
     */
    public static void startActivityForResultWithBundle(Activity activity, Class cls, int type, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FRAGMNET_TYPE", type);
        // putExtras is applied after the type is set, so a bundle that carries its own
        // "FRAGMNET_TYPE" entry would overwrite the code.
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses the type code as the request code, so the result comes back with requestCode equal to
     * type; for example, type 29 returns with requestCode 29.
     */
    public static void startActivityForResultWithBundle(Activity activity, Class cls, int type, Bundle bundle) {
        startActivityForResultWithBundle(activity, cls, type, type, bundle);
    }

    /**
     * Delegates to the Context variant, so the activity is started with plain startActivity and no
     * result comes back to the caller despite the Activity argument.
     */
    public static void startActivityWithBundle(Activity activity, Class cls, int type, Bundle bundle) {
        startActivityFromContextWithBundle(activity, cls, type, bundle);
    }

    /**
     * 通过 非Activity来启动 （没有附加值）
     */
    public static void startActivityFromContext(Context context, Class cls, int type) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("FRAGMNET_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * 通过 非Activity来启动  （有附加值）
     */
    public static void startActivityFromContextWithBundle(Context context, Class cls, int type, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("FRAGMNET_TYPE", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /////////////////////////////////////////分界线/////////////////////////////////////////////////////////////

    /**
     * 首页单独一套 用来切换界面
     */
    public static BaseHomeFragment createHomeFragment(int type) {
        // Returns null for codes with no case, such as 7, 8, 19, negatives, and anything above 21
        // other than 41 and 91.
        BaseHomeFragment fragment = null;
        // Code 0 is treated as 1, so 0, 1 and 2 all give HomeFragment.
        if (type == 0) {
            type = 1;
        }
        switch (type) {
            case 1:
                fragment = new HomeFragment();
                break;
            case 2:
                fragment = new HomeFragment();
                break;
            case 3:
                // Code 3 shows ComputerAuditFragment while the stored flag
                // "is_show_computer_audit_fragment" reads false, and UnderReviewFragment when it
                // reads true; code 41 gives ComputerAuditFragment whatever the flag is.
                if (!ConfigStore.getInstance().getBoolean("is_show_computer_audit_fragment")) {
                    fragment = new ComputerAuditFragment();
                } else {
                    fragment = new UnderReviewFragment();
                }
                break;
            case 4:
                fragment = new UnderReviewFragment();
                break;
            case 5:
                fragment = new UnapprovedFragment();
                break;
            case 6:
                // Checks run in order and the first match wins: the full-repayment-finished flag
                // beats the withdraw-fail flag, which beats the Lkl drawings screen. Example: with
                // both flags false, loan_product_type "2" and IS_LKL_HOME_PASS_NATIVE 0, the
                // result is Drawings4LklFragment; the same setup with that int at 1 gives
                // DrawingsFragment.
                if (ConfigStore.getInstance().getBooleanOrDefault("is_show_repayment_all_success_fragmnet", false)) {//全额还款已完成
                    fragment = new RepaymentFinishedFragment();
                } else if (ConfigManager.getBoolean("is_show_withdraw_fail", false)) {//提现失败
                    fragment = new WithDrawFailFragment();
                } else if ("2".equals(ConfigManager.getString("loan_product_type")) && 0 == ConfigStore.getInstance().getInt("IS_LKL_HOME_PASS_NATIVE")) {
                    fragment = new Drawings4LklFragment();
                } else {//待提现
                    fragment = new DrawingsFragment();
                }
                break;
            case 9:
                // Code 9, and code 10 while "is_show_apply_drawings_fragment" is set, use the same
                // product-type test to pick between the two drawings-progress screens.
                fragment = "2".equals(ConfigManager.getString("loan_product_type")) ? new DrawingsProgress4LklFragment() : new DrawingsProgressFragment();
                break;
            case 10:
                // Code 10 checks the apply-drawings flag first, then the partial overdue repayment
                // flag through ConfigManager.isTrue. Otherwise it falls back to RepaymentFragment,
                // the same screen as code 12.
                if (ConfigStore.getInstance().getBoolean("is_show_apply_drawings_fragment")) {
                    fragment = "2".equals(ConfigManager.getString("loan_product_type")) ? new DrawingsProgress4LklFragment() : new DrawingsProgressFragment();
                } else if (ConfigManager.isTrue("is_show_overdue_success_can_repay_current_fragmnet")) {
                    fragment = new OverdueRepayPartFragment();
                } else {
                    fragment = new RepaymentFragment();
                }
                break;
            // Codes 11 and 17 both give RepaymentIngFragment.
            case 11:
                fragment = new RepaymentIngFragment();
                break;
            case 12:
                fragment = new RepaymentFragment();
                break;
            case 13:
                fragment = new OverdueFragment();
                break;
            case 14:
                fragment = new ErrorFragment();
                break;
            case 15:
                fragment = new QuestionTimeoutFragment();
                break;
            case 16:
                fragment = new RepayFragmentCurrentFinish();
                break;
            case 17:
                fragment = new RepaymentIngFragment();
                break;
            case 18:
                fragment = new OverdueWithholdingFragment();
                break;
            case 20:
                fragment = new Unapproved4LklFragment();
                break;
            case 21:
                fragment = new HomeWebFragment();
                break;
            case 41:
                fragment = new ComputerAuditFragment();
                break;
            case 91:
                // Code 91 checks only the withdraw-fail flag and the product type. It skips the
                // repayment-finished flag and the IS_LKL_HOME_PASS_NATIVE test that code 6
                // applies.
                if (ConfigManager.getBoolean("is_show_withdraw_fail", false)) {//提现失败
                    fragment = new WithDrawFailFragment();
                } else {
                    fragment = "2".equals(ConfigManager.getString("loan_product_type"))
                            ? new Drawings4LklFragment() : new DrawingsFragment();
                }
                break;
            default:
                break;
        }
        // A new instance is returned on each call; nothing is cached between calls.
        return fragment;
    }

}
