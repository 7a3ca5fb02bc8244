/*
 * Adds nothing to BaseSender; it only passes the Context up, giving presenters a shared base type.
 */
package com.evsania.hcreditlow.presenter.base;

import android.content.Context;

import com.evsania.hcreditlow.platform.base.messaging.BaseSender;

public class ContextPresenter extends BaseSender{

	public ContextPresenter(Context context) {
		super(context);
	}
	
}
