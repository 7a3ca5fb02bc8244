/*
 * Loads the bank records that match a card type and a loan product type from local storage, then
 * keeps two views of them. The full list answers code lookups such as `hasBankCode` and
 * `getBankNameByCode`. The subset with `commonflag` equal to 1, in query order, is what the
 * adapter displays as a numbered list. Both lists are filled once in the constructor and never
 * change afterward.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 所有受支持的银行或生效的银行
 */
public class BankSuperAdapter extends BaseRecyclerAdapter<BankSuperAdapter.BankViewHolder> {
    /**
     * Every record from the constructor query. Lookups search this list, not just the displayed
     * subset.
     */
    private List<BankRecord> bankRecords;
    //commonflag 为 1 的银行
    private List<BankRecord> commonRecords;


    public BankSuperAdapter(int bankType, String loanProductType) {
        // Only "2" selects product type 2. Any other value, including null or blank, queries
        // product type "1".
        if ("2".equals(loanProductType)) {
            // `bankType` is turned into a string by concatenation for the query argument, so 1
            // becomes "1".
            bankRecords = BankRecord.find(BankRecord.class, "banktype = ? and loanproducttype = ?", "" + bankType, "2");
        } else {
            bankRecords = BankRecord.find(BankRecord.class, "banktype = ? and loanproducttype = ?", "" + bankType, "1");
        }
        commonRecords = new ArrayList<>();
        // Filtering keeps the query order, so the numbering shown follows the stored order of the
        // common banks.
        for (BankRecord bankRecord : bankRecords) {
            if (bankRecord.commonflag == 1) {
                commonRecords.add(bankRecord);
            }
        }
        // This only writes a debug log line and has no effect on the data.
        Logger.d("BankSuperAdapter", ("1".equals(loanProductType) || TextUtils2.isBlank(loanProductType) ? "中银" : "拉卡拉") +
                (bankType == 1 ? "借记卡 " : "信用卡 ") + "bankType = " + " " + bankType + " " + "loanProductType =" + loanProductType);
    }

    @Override
    public int getAdapterItemCount() {
        // The list shows only the common banks, so this can be smaller than
        // `getBankRecords().size()`.
        return commonRecords.size();
    }

    @Override
    public void onBindViewHolder(BankViewHolder vh, int position, boolean isItem) {
        BankRecord record = commonRecords.get(position);
        // Numbering is 1-based. For example, position 0 with bank name N is shown as "1、N".
        vh.nameView.setText(String.valueOf(position + 1).concat("、").concat(record.bankname));
    }

    /**
     * Returns true if any loaded record, common or not, has exactly this code. A null or blank
     * code returns false without searching.
     */
    public boolean hasBankCode(String code) {
        if (!TextUtils2.isBlank(code)) {
            Iterator<BankRecord> iterator = bankRecords.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().bankcode.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the name of the first record whose code matches. It returns an empty string for a
     * blank or null code or when nothing matches, never null.
     */
    public String getBankNameByCode(String code) {
        if (!TextUtils2.isBlank(code)) {
            for (BankRecord bankRecord : bankRecords) {
                if (bankRecord.bankcode.equals(code)) {
                    return bankRecord.bankname;
                }
            }
        }
        return "";
    }


    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int headType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_super, parent, false);
        return new BankViewHolder(view, true);
    }

    @Override
    public BankViewHolder getViewHolder(View view) {
        return new BankViewHolder(view, false);
    }

    class BankViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        /**
         * Child views are looked up only for holders built in `onCreateViewHolder`; otherwise
         * `nameView` stays null.
         */
        public BankViewHolder(View itemView, boolean isNormal) {
            super(itemView);
            if (isNormal) {
                nameView = (TextView) itemView.findViewById(R.id.tv_bank_name);
            }
        }

    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by callers also affect
     * the lookups.
     */
    public List<BankRecord> getBankRecords() {
        return bankRecords;
    }
}
