/*
 * Reads the logged-in user's bound card from local bank records, resolves its logo from the bank
 * list, and masks card numbers down to their last four characters.
 */
package com.evsania.hcreditlow.utils;

import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.List;

public class BankCardUtils {


    /**
     * 获取绑定的银行卡
     *
     * @return 没有绑定时返回 null
     */
    public static BankUserRrecord getCurrentBankCard() {
        BankUserRrecord record = null;
        // Requires a logged-in user, since getUser() is dereferenced. Only the first record with
        // bankType "1" is used, and the result is a new object carrying four fields, with bankLogo
        // taken from bankCode.
        List<BankUserRrecord> records = BankUserRrecord.find(BankUserRrecord.class, "accountId = ? and bankType = ?", UserContext.getUser().getAccountId(), "1");
        if (records != null && records.size() > 0) {
            BankUserRrecord temp = records.get(0);
            record = new BankUserRrecord();
            record.bankName = temp.bankName;
            record.bankNumber = temp.bankNumber;
            record.bankLogo = getBankLogo(temp.bankCode);
            record.bankBackground = temp.bankBackground;
        }
        return record;
    }

    public static String getBankLogo(String bankCode) {
        List<BankRecord> bankRecords = BankRecord.find(BankRecord.class, "banktype = ?", "1");
        for (BankRecord bank : bankRecords) {
            if (bank.bankcode.equals(bankCode)) {
                return bank.icon;
            }
        }
        // No bank with a matching code gives an empty string rather than null.
        return "";
    }

    public static String maskBankNumber(String number) {
        // For example, "6222020012345678" becomes "5678"; a blank or null number gives "".
        return TextUtils2.isNotBlank(number) ? TextUtils2.substringFrom(number, number.length() - 4) : "";
    }
}
