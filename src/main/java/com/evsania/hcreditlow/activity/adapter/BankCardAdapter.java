/*
 * Binds BankInfo cards to list rows, each showing a name, a type label, a masked number, a logo
 * and an optional background image, and decides per row whether the card may be modified. That
 * decision uses a home status and a loan product type read once from ConfigManager, plus
 * ConfigStore flags read on every bind. Taps on the card or its modify label pass the row's
 * BankInfo, kept as the view tag, to the registered OnBankCardClickListener. Neither addBanks nor
 * clear calls notifyDataSetChanged.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoadCallback;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.statissdk.core.StatisApi;

import java.util.ArrayList;

/**
 * 银行卡信息适配器
 */
public class BankCardAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts empty and only grows through addBanks. clear empties it without notifying the list
     * view.
     */
    private ArrayList<BankInfo> bankList;
    private Context context;
    private int homeStatus;
    private boolean isLoanTypeTwo;

    public BankCardAdapter(Context context) {
        this.context = context;
        bankList = new ArrayList<>();
        // Cached once here, so a later change to "home_status" or "loan_product_type" only takes
        // effect in a new adapter.
        homeStatus = ConfigManager.getInt("home_status");
        isLoanTypeTwo = "2".equals(ConfigManager.getString("loan_product_type"));
    }

    /**
     * 遮盖前12位银行卡号
     *
     * @param number 银行卡号
     * @return 脱敏卡号
     */
    private String maskNumber(String number) {
        // Keeps only the last four digits, so "1234567890123456" becomes "**** **** **** 3456".
        // The number must be non-null and at least four characters long, or substring throws.
        return "**** **** **** " + number.substring(number.length() - 4);
    }

    /**
     * 清除银行卡
     */
    public void clear() {
        if (bankList != null) {
            bankList.clear();
        }
    }

    public interface OnBankCardClickListener {
        void onBankCardClick(BankInfo bankInfo);
    }

    public OnBankCardClickListener listener;

    public void setOnBankCardClickListener(OnBankCardClickListener listener) {
        this.listener = listener;
    }

    /**
     * add bank card datas
     *
     * @param list bank card datas
     */
    public void addBanks(ArrayList<BankInfo> list) {
        // Appends, so passing the same list twice shows its cards twice.
        bankList.addAll(list);
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Object getItem(int i) {
        return bankList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BankCardViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            viewHolder = new BankCardViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_bank_card_info, null);

            viewHolder.bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
            viewHolder.bankTypeView = (TextView) view.findViewById(R.id.tv_bank_type);
            viewHolder.bankNumberView = (TextView) view.findViewById(R.id.tv_bank_number);
            viewHolder.bankIconView = (ImageView) view.findViewById(R.id.iv_bank_icon);
            viewHolder.modifyView = (TextView) view.findViewById(R.id.tv_modify_bank);
            viewHolder.bankBgView = (ImageView) view.findViewById(R.id.iv_bank_bg);
            viewHolder.cardBgView = (RelativeLayout) view.findViewById(R.id.rl_item_bg);

            view.setTag(viewHolder);
        } else {
            viewHolder = (BankCardViewHolder) view.getTag();
        }

        BankInfo bankInfo = bankList.get(position);

        viewHolder.bankNameView.setText(bankInfo.bankname);
        //储蓄卡:1, 信用卡:2
        if (bankInfo.banktype == 1) {
            viewHolder.bankTypeView.setText(R.string.bank_type_deposit_card);
            viewHolder.cardBgView.setBackgroundResource(R.mipmap.bg_item_bank);
        } else {
            viewHolder.bankTypeView.setText(R.string.bank_type_credit_card);
            viewHolder.cardBgView.setBackgroundResource(R.mipmap.bg_item_credit);
        }
        viewHolder.bankNumberView.setText(maskNumber(bankInfo.banknumber));

        if (!TextUtils.isEmpty(bankInfo.bankLogo)) {
            ImageLoader.getInstance().displayImage(context, bankInfo.bankLogo, viewHolder.bankIconView,
                    R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
        } else {
            // Resetting to the placeholder matters because a recycled row may still show another
            // card's logo.
            viewHolder.bankIconView.setImageResource(R.drawable.bg_img_loading_s);
        }

        // Visibility is set on every bind because a recycled row may carry a previous card's
        // state. The callback shows the image only when a bitmap arrives.
        if (TextUtils.isEmpty(bankInfo.bankBackground)) {
            viewHolder.bankBgView.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().loadBitmap(context, bankInfo.bankBackground, viewHolder.bankBgView, new ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Object tag, ImageView imageView, Bitmap bitmap) {
                    if (bitmap == null) {
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // First pass. Statuses 3, 4, 9, 11, 17 and 41 lock the card. Status 5 locks it unless
        // "IS_OPEN_ACCOUNT_MODIFY" is true. Any other status unlocks it. The card-type block below
        // can override this result.
        switch (homeStatus) {
            case 3:
            case 4:
            case 9:
            case 11:
            case 17:
            case 41:
                viewHolder.modifyView.setVisibility(View.INVISIBLE);
                viewHolder.cardBgView.setEnabled(false);
                break;
            case 5:
                boolean isInOpenAccountStatusModifiable = ConfigStore.getInstance().getBoolean("IS_OPEN_ACCOUNT_MODIFY");
                //是否允许开户中修改银行卡
                if (!isInOpenAccountStatusModifiable) {
                    viewHolder.modifyView.setVisibility(View.INVISIBLE);
                    viewHolder.cardBgView.setEnabled(false);
                } else {
                    viewHolder.modifyView.setVisibility(View.VISIBLE);
                    viewHolder.cardBgView.setEnabled(true);
                }
                break;

            default:
                viewHolder.modifyView.setVisibility(View.VISIBLE);
                viewHolder.cardBgView.setEnabled(true);
                break;
        }

        //信用卡
        if (bankInfo.banktype == 2) {
            if (homeStatus == 9) {
                //不可修改的信用卡卡号
                String unChangeableCreditNumber = ConfigStore.getInstance().getString("UN_CHANGEABLE_CREDIT_NUMBER");
                boolean hasNumber = TextUtils2.isNotBlank(unChangeableCreditNumber);
                if (hasNumber && bankInfo.banknumber.equalsIgnoreCase(unChangeableCreditNumber)) {
                    viewHolder.modifyView.setVisibility(View.INVISIBLE);
                    viewHolder.cardBgView.setEnabled(false);
                } else {
                    viewHolder.modifyView.setVisibility(View.VISIBLE);
                    viewHolder.cardBgView.setEnabled(true);
                }
            } else {//可以修改
                viewHolder.modifyView.setVisibility(View.VISIBLE);
                viewHolder.cardBgView.setEnabled(true);
            }
        } else {    //储蓄卡
            if (isLoanTypeTwo && bankInfo.modifynum >= bankInfo.limitmodifynum) {
                viewHolder.modifyView.setVisibility(View.INVISIBLE);
                viewHolder.cardBgView.setEnabled(false);
            }
        }

        // Both views carry the same BankInfo tag, so a tap on either reaches onClick with this
        // card.
        viewHolder.cardBgView.setTag(bankInfo);
        viewHolder.cardBgView.setOnClickListener(this);
        viewHolder.modifyView.setTag(bankInfo);
        viewHolder.modifyView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof BankInfo) {
            listener.onBankCardClick((BankInfo) tag);
        }

        // Recorded on every tap, even when the tag is not a BankInfo.
        StatisApi.recordEvent("AE00037");
    }

    /**
     * Caches one row's child views so that recycled rows skip the lookups.
     */
    private class BankCardViewHolder {
        TextView bankNameView;
        TextView bankTypeView;
        TextView bankNumberView;
        ImageView bankIconView;
        TextView modifyView;
        ImageView bankBgView;
        RelativeLayout cardBgView;
    }
}
