/*
 * Binds a list of BankInfo entries to list rows, each with a logo image and a text label. getView
 * reuses rows through a holder stored in the view's tag and resets the logo to a loading
 * placeholder. When a logo URL is present it loads the image through ImageLoader, then fills the
 * label from formatBankLabel.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.DensityUtils;

import java.util.List;

public class BankCardAdapter2 extends BaseAdapter
{
    private Context context;
    /**
     * The caller's list is kept by reference. getCount and getView read it directly, so changes to
     * it appear only after the adapter is notified.
     */
    private List<BankInfo> banks;

    public BankCardAdapter2(Context context, List<BankInfo> banks)
    {
        super();
        this.context = context;
        this.banks = banks;
    }

    @Override
    public int getCount()
    {
        return banks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BankViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new BankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_text_list_picker, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_picker);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_picker_val);
            // Inflating with a null parent drops the root layout params from the XML, so the row
            // gets match-parent width (-1) and a fixed height of 35 dp converted to pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtils.dip2px(context, 35.0F)));
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (BankViewHolder) convertView.getTag();
        }
        BankInfo info = banks.get(position);
        // The placeholder is set first so a recycled row does not keep the previous bank's logo
        // while the new one loads or when the entry is null.
        viewHolder.logoView.setImageResource(R.drawable.bg_img_loading_s);
        if (info != null)
        {
            if (TextUtils2.isNotBlank(info.bankLogo))
            {
                ImageLoader.getInstance().displayImage(context, info.bankLogo, viewHolder.logoView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
            }
            else
            {
                viewHolder.logoView.setImageResource(R.drawable.bg_img_loading_s);
            }
            viewHolder.labelView.setText(formatBankLabel(info));
        }
        return convertView;
    }

    private class BankViewHolder
    {
        private ImageView logoView;
        private TextView labelView;
    }

    /**
     * 银行名称 （尾号后四位数字）
     */
    private String formatBankLabel(BankInfo b)
    {
        String val = "";
        // A blank number gives an empty label. Otherwise the text from index length − 4 is
        // appended to the bank name, e.g. "1234" from "6222001234".
        if (!TextUtils2.isBlank(b.banknumber))
        {
            String banknumber = TextUtils2.substringFrom(b.banknumber, b.banknumber.length() - 4);
            val = b.bankname.concat("（尾号").concat(banknumber).concat("）");
        }
        return val;
    }

}
