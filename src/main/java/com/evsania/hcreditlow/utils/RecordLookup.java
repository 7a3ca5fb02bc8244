/*
 * Looks up names and codes in locally stored area, bank and income-type records. Each lookup
 * queries one table with a single-column equality match and uses the first row of the result. When
 * nothing is found, the string lookups return "" and findAreaRecord returns null.
 */
package com.evsania.hcreditlow.utils;

import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.IncomeTypeRecord;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.List;

public class RecordLookup {

    /**
     * 根据areacode查找areaname
     */
    public static String getAreaName(String areaCode) {
        // If several rows share the area code, only the first one in the returned list is used.
        List<AreaRecord> records = AreaRecord.find(AreaRecord.class, "areacode = ?", areaCode);
        if (records != null && records.size() > 0) {
            AreaRecord record = records.get(0);
            return record.areaname;
        }
        return "";
    }

    /**
     * Returns "" for an unknown code, so a caller cannot tell a missing area from one whose parent
     * code is stored as "".
     */
    public static String getAreaParentCode(String areaCode) {
        List<AreaRecord> records = AreaRecord.find(AreaRecord.class, "areacode = ?", areaCode);
        if (records != null && records.size() > 0) {
            AreaRecord record = records.get(0);
            return record.parentcode;
        }
        return "";
    }

    /**
     * Returns null when no row matches, so callers must null-check before reading fields.
     */
    public static AreaRecord findAreaRecord(String areaCode) {
        List<AreaRecord> records = AreaRecord.find(AreaRecord.class, "areacode = ?", areaCode);
        if (records != null && records.size() > 0) {
            AreaRecord record = records.get(0);
            return record;
        }
        return null;
    }

    /**
     * 查找银行代码
     */
    public static String getBankCode(String bankName) {
        // The bank name must match the stored value exactly; any difference in spelling or spacing
        // returns "".
        List<BankRecord> records = BankRecord.find(BankRecord.class, "bankname = ?", bankName);
        if (records != null && records.size() > 0) {
            BankRecord record = records.get(0);
            return record.bankcode;
        }
        return "";
    }

    /**
     * 获取收入类型名称
     */
    public static String getIncomeTypeName(String code) {
        String incomeTypeName = "";
        // A null or blank code skips the query and returns "" directly; this is the only lookup
        // here that guards its argument.
        if (TextUtils2.isNotBlank(code)) {
            List<IncomeTypeRecord> records = IncomeTypeRecord.find(IncomeTypeRecord.class, "code = ?", code);
            if (CollectionUtils.isNotEmpty(records)) {
                incomeTypeName = records.get(0).name;
            }
        }

        return incomeTypeName;
    }

}
