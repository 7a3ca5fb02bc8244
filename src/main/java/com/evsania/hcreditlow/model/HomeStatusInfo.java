/*
 * Carries one status snapshot: an int status plus nested holder objects, each a static
 * Serializable class. The whole graph, including the LoanProductInfo, BankInfo and ErrorInfo it
 * points to, can therefore be written with Java serialization. Every nested reference starts null,
 * and nothing here links status to which of them is filled, so readers must null-check before use.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页状态信息
 */
public class HomeStatusInfo implements Serializable {

    /**
     * Plain int with no range check. Setting it neither creates nor clears any nested object
     * below, so the caller keeps the two in step.
     */
    public int status;//0-进入借款首页；1-填写资料；2-审核中；3-审核失败,结束环节；4-额度失效，请重新申请,结束环节；5-提现中；6-提现失败,结束环节；

    /**
     * Fields start null, 0.0 or false, except isDayWithdraw, which starts true, so a fresh
     * instance reads as that case until changed.
     */
    public static class WithDrawal implements Serializable {
        public String errormsg; //错误信息
        public double creditline;//可用额度
        public String bankkNumber;
        public String bankName;//银行名字
        public String content;//文案
        public String bankid;//卡ID

        public String bankLogo;
        public String bankBackground;

        public int openmode;
        public boolean isDayWithdraw = true;
        public boolean showSuccess;
        public boolean showWithdrawFail;
        public boolean showRepaymentAllSuccess;

        public String wathdrawpromoteurl;//提现页面文案链接


        //提现失败
        public String withdrawfailtip;
    }

    /**
     * Money fields are mixed: most are double, but latefeeamount and interestamount are Strings.
     * Combining them with nowrepayamount needs a parse step that fails on non-numeric text.
     * isDayRepayment starts true, and every other flag starts false.
     */
    public static class Repayment implements Serializable {

        /**
         * These double amounts carry binary rounding, so 0.1 + 0.2 sums to 0.30000000000000004 and
         * displayed totals need rounding.
         */
        public double nowrepayamount; //当期还款所需金额(考虑减免)
        public double nowcapitalamount;//当期应还本金(或总借款本金)
        public double surplusAmount;//申请任务剩余的金额
        public String repaymentID;//还款任务ID
        public int openmode;//产品类型

        public boolean isDayRepayment = true;//是否为还款日

        /**
         * 银行卡信息
         */
        public double cashfoud; //可用现金
        public String bankid;  //绑定的银行卡id
        public String bankLogo;//更换还款银行-银行logo
        public String bankBackground;//更换还款银行-银行背景
        public String bankName;//银行卡名称
        public String bankkNumber;//借款银行卡号
        /**
         * Null until assigned. It repeats the bank number and name fields that also sit directly
         * on Repayment, and nothing keeps the two copies equal.
         */
        public CreditBankInfo creditBankInfo;
        /**
         * 借款信息
         */
        public String loantime; //借款时间
        public String expecttime;//预期还款时间
        public double installAmount;//每期还款金额
        public double nowlatefeeamount;//当期逾期金额
        public double nowhandfeeamount;//当期手续费
        public int diffcount; // 逾期天数
        public String periodnumber;//当前还款分期数
        public String totalperiod;//借款总期数
        public String nextrepaytime;
        public double totalamount;
        public double factamount;
        /**
         * 实际还款信息  实还详情
         */
        public String repayperiod;
        public double returnedamount;//实还本金
        public double feeamount;
        public String repaytime;//实际还款时间
        public String repaystatus;//实际还款状态
        public String latefeeamount;//逾期已还款金额
        public String interestamount;//利息已还款金额
        public double applyrepaymentamount;//申请还款的总金额

        /**
         * 逾期详情
         */
        public String nextbilltime;//下一期出账时间
        public double applyamount;//申请任务金额
        public double creditline;
        public double capitalamount;// 逾期金额
        public double defaultinterest;//逾期总金额
        public double accidentamount;//总日利息

        /**
         * 提示信息
         */
        public boolean showSuccess;
        public String content;
        public boolean showRepaymentSuccess;
        public boolean showRepaymentFail;
        public boolean isOverdueing; //是否逾期中
        public boolean showOverdueSuccess;
        public boolean showOverdueOneSuccess;


        public String errormsgtop;//逾期还款错误信息top
        public String errormsgA;//逾期还款错误信息
        public String errormsgB;//逾期还款错误信息
        public String errormsgC;//逾期还款错误信息
        public String errormsgAll;//逾期还款错误信息

    }

    /**
     * Nested Serializable pair of strings, used by both Repayment and WithDrawalIng.
     */
    public static class CreditBankInfo implements Serializable {
        public String bankkNumber;//银行号
        public String bankName;//银行名称
    }

    /**
     * creditBankInfo uses the top-level BankInfo type, not the nested CreditBankInfo. destroyflag
     * and isDataing are set to false explicitly, matching the default.
     */
    public static class Fefuse implements Serializable {

        public boolean isModify;//拒贷后是否可修改信息
        public BankInfo creditBankInfo;// 授信成功后银行卡信息

        public boolean destroyflag = false;
        public boolean needAskInLoan;
        public String askIndexUrl;

        public String diversionUrl;//推荐网址
        public String expecttime;//下次更新时间
        public String apkFileUrl;//安装包地址

        public String servicetime;//服务器时间

        /**
         * Serializing this object also writes every ErrorInfo here and each one's detail list. The
         * List instances put in must be serializable, or writing fails with
         * NotSerializableException.
         */
        public List<ErrorInfo> errorList;//多错误

        public boolean isDataing = false;

    }

    /**
     * The five completion flags all start false. Nothing here derives an overall done state, so a
     * completeness check must test each flag.
     */
    public static class Dataing implements Serializable {
        public double applyamount;//申请金额

        public boolean isIdCardFinish;//是否填写身份证
        public boolean isContactFinish;//是否填写紧急联系人
        public boolean isBankFinish;//是否填写银行卡信息
        public boolean isAddressFinish;//是否填写地址信息
        public boolean isMediaFinish;//是否填写视频
    }

    /**
     * Like Repayment, this holds both direct bank fields and a creditBankInfo reference, and they
     * are not kept in sync.
     */
    public static class WithDrawalIng implements Serializable {
        public double creditline;//可用额度
        public String bankkNumber;//银行账号
        public String expecttime;//预期到账时间
        public String bankName;//银行名称
        public String bankid;//银行id
        public double applyamount;//申请金额
        public String repaytime;//还款日
        public String periodnumber;

        public String bankLogo;
        public String bankBackground;
        public double factamount;//到账金额
        public CreditBankInfo creditBankInfo;

        public double installAmount;//每期还款金额

    }

    /**
     * countdowntime is a long with no unit fixed here. pretime and committime stay Strings, so no
     * date parsing happens in this class.
     */
    public static class Prep implements Serializable {
        public String pretime;
        public String committime;//放款预计时间
        public long countdowntime;
    }

    /**
     * Null until assigned; Java serialization of this object writes the referenced LoanProductInfo
     * with it.
     */
    public LoanProductInfo loanProductInfo;//立即借款相关信息

    public double money; //限额时，限额金额
    public boolean isTempFull;//是否是临时额度爆满
    public String bankChangeAmount;
    /**
     * 可提现
     */
    public WithDrawal withDrawal;

    /**
     * 提现中
     */
    public WithDrawalIng withDrawalIng;
    /**
     * 准备中
     */
    public Prep prep;
    /**
     * 拒贷
     */
    public Fefuse fefuse;
    /**
     * 待还款
     */
    public Repayment repayment;
    /**
     * 填写资料
     */
    public Dataing dataing;

    /**
     * Starts at 1 rather than 0, so an instance built without setting it reports 1.
     */
    public int subStauts = 1;

    public String askStatus;

}
