package com.evsania.hcreditlow.activity.fragment.home;

/**
 * 逾期还款确认 (createFragment 30). The same confirm page as RepaymentAffirmFragment: it takes the
 * HomeStatusInfo handed over under ConfigStore "HOME_STATUS_INFO" by OverdueFragment and submits
 * the repayment of what is due now.
 */
public class OverdueAffirmFragment extends RepaymentAffirmFragment {
}
