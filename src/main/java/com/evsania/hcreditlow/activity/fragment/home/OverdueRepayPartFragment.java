package com.evsania.hcreditlow.activity.fragment.home;

/**
 * 逾期部分已还清 (home type 10 while is_show_overdue_success_can_repay_current_fragmnet is set):
 * the overdue part is settled and the current instalment can be repaid. It shows the same
 * repayment data and actions as RepaymentFragment (repay: VerifyActivity 29, progress: 22).
 */
public class OverdueRepayPartFragment extends RepaymentFragment {
}
