/*
 * RoundedImageView subclass that adds nothing of its own; each of its three constructors passes
 * its arguments straight to the parent.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class LoadRoundImage extends RoundedImageView {
    public LoadRoundImage(Context context) {
        super(context);
    }

    public LoadRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
