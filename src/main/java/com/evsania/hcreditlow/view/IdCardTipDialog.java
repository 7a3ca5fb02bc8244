/*
 * Shows a cancelable ID-card photo tip whose background image depends on the page given to the
 * constructor, with an acknowledge button that simply dismisses it.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evsania.hcreditlow.R;

public class IdCardTipDialog extends Dialog {

    private ImageView image;
    private View knowButton;

    public IdCardTipDialog(Context context, int page) {
        super(context, R.style.SystemDialog);
        initViews(page);
    }

    void initViews(int page) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_take_id_card_2);
        setCancelable(true);
        // The back key dismisses the tip, but outside taps do not.
        setCanceledOnTouchOutside(false);
        image = (ImageView) findViewById(R.id.dialog_bg_img);
        // Page 2 switches to the back-side picture; every other value keeps the image set in the
        // layout.
        if(page==2){
            image.setImageResource(R.mipmap.bg_take_id_card_dialog_back);
        }
        knowButton = findViewById(R.id.dialog_i_know);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
