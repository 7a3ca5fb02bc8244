/*
 * Serializable bean for a loan product. It holds private strings for a code, a name, a
 * description, page content and several URLs, plus two int settings. Each field sits behind a
 * getter and setter that store and return the value unchanged. String fields start null and the
 * ints start 0.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class LoanProductInfo implements Serializable {

    /**
     * Field declarations are spread between the accessor methods. Their order has no effect on
     * behaviour, since default Java serialization matches fields by name, not by position.
     */
    private String laklaPageContent;

    public int getIsNative() {
        return isNative;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public int getIsAutoSkip() {
        return isAutoSkip;
    }

    public void setIsAutoSkip(int isAutoSkip) {
        this.isAutoSkip = isAutoSkip;
    }

    /**
     * Stored as int rather than boolean, so any value is accepted; both default to 0 when never
     * set.
     */
    private int isNative;
    private int isAutoSkip;

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    private String fundCode;//申请产品号
    private String fundName;//名
    private String fundDesc;//申请产品描述
    private String laklaPageTitle;
    private String laklaPageUrl;
    /**
     * Unlike its neighbours this field is public, so code can assign it directly and bypass
     * setLaklaAddTitle; both routes change the same value.
     */
    public String laklaAddTitle;
    private String applySuccessUrl;
    private String openSuccessUrl;
    private String withdrawUrl;

    public String getApplySuccessUrl() {
        return applySuccessUrl;
    }

    public void setApplySuccessUrl(String applySuccessUrl) {
        this.applySuccessUrl = applySuccessUrl;
    }

    public String getFundDesc() {
        return fundDesc;
    }

    public void setFundDesc(String fundDesc) {
        this.fundDesc = fundDesc;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getLaklaAddTitle() {
        return laklaAddTitle;
    }

    public void setLaklaAddTitle(String laklaAddTitle) {
        this.laklaAddTitle = laklaAddTitle;
    }

    public String getLaklaPageContent() {
        return laklaPageContent;
    }

    public void setLaklaPageContent(String laklaPageContent) {
        this.laklaPageContent = laklaPageContent;
    }

    public String getLaklaPageTitle() {
        return laklaPageTitle;
    }

    public void setLaklaPageTitle(String laklaPageTitle) {
        this.laklaPageTitle = laklaPageTitle;
    }

    public String getLaklaPageUrl() {
        return laklaPageUrl;
    }

    public void setLaklaPageUrl(String laklaPageUrl) {
        this.laklaPageUrl = laklaPageUrl;
    }

    public String getOpenSuccessUrl() {
        return openSuccessUrl;
    }

    public void setOpenSuccessUrl(String openSuccessUrl) {
        this.openSuccessUrl = openSuccessUrl;
    }

    public String getWithdrawUrl() {
        return withdrawUrl;
    }

    public void setWithdrawUrl(String withdrawUrl) {
        this.withdrawUrl = withdrawUrl;
    }

}
