/*
 * A confirm/cancel dialog with a title, a message and two text buttons, built in the constructor
 * from a fixed layout. Until a caller passes its own listener, both buttons go to this class's
 * onClick, which just dismisses the dialog. Every setter that takes a listener replaces that
 * default on its button.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;

/**
 * 确定取消弹框
 */
public class AffirmCancelDialog extends Dialog implements View.OnClickListener {
	
	private TextView titleView;
	private TextView cancelView;
	private TextView okView;
	private TextView messageView;
	
	/**
	 * The whole view is built here, so the setters can be called right after construction and
	 * before show.
	 */
	public AffirmCancelDialog(Context context) {
		super(context, R.style.SystemDialog);
		initView();
	}

    private void initView() {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_affirm_cancel);
		// The back key cancels the dialog, but a touch outside it does not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		titleView = (TextView) findViewById(R.id.dialog_title);
		cancelView = (TextView) findViewById(R.id.dialog_cancel);
		// Registers this dialog as the default handler; setCancelListener or setCancelButton
		// replace it.
		cancelView.setOnClickListener(this);
		
		okView = (TextView) findViewById(R.id.dialog_ok);
		okView.setOnClickListener(this);
		
		messageView = (TextView) findViewById(R.id.dialog_message);
    }
    
    /**
     * 设置消息内容的排版
     * @param gravity
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }
    
    /**
     * 设置取消按钮点击事件
     * @param clickListener 取消按钮点击事件
     */
    public void setCancelListener(View.OnClickListener clickListener) {
        // The given listener replaces the default one, so on cancel the dialog is dismissed only
        // if that listener dismisses it.
        cancelView.setOnClickListener(clickListener);
    }
    
    /**
     * 设置标题文字
     * @param text 标题文字
     */
    public void setTitleText(String text) {
    	titleView.setText(text);
    }
    
    /**
     * 设置取消按钮
     * @param btnText 按钮文字
     * @param clickListener 取消按钮点击事件
     */
    public void setCancelButton(String btnText, View.OnClickListener clickListener) {
    	// Blank text keeps the layout's label, while the listener is replaced in both cases.
    	if (!TextUtils2.isBlank(btnText)) {
    		cancelView.setText(btnText);
    	}
    	cancelView.setOnClickListener(clickListener);
    }
    
    
    /**
     * 设置标题是否显示
     * @param isVisible true显示
     */
    public void setTitleVisible(boolean isVisible) {
    	if (isVisible == true) {
    		titleView.setVisibility(View.VISIBLE);
    	} else {
    		titleView.setVisibility(View.GONE);
    	}
	}
    
    /**
     * 设置确定按钮处理事件
     * @param clickListener 确定按钮点击事件
     */
    public void setOkListener(View.OnClickListener clickListener) {
    	okView.setOnClickListener(clickListener);
    }
    
    /**
     * 设置消息内容
     * @param msg 消息内容
     */
    public void setMessage(String msg) {
    	messageView.setText(msg);
    }
    
    /**
     * 设置确定按钮
     * @param btnText 确定按钮文字
     * @param clickListener 确定按钮点击事件
     */
    public void setOkButton(String btnText, View.OnClickListener clickListener) {
    	if (!TextUtils2.isBlank(btnText)) {
    		okView.setText(btnText);
    	}
    	okView.setOnClickListener(clickListener);
    }
	
	@Override
	public void onClick(View v) {
		// Reached only for buttons still using the default listener; both ids just dismiss.
		switch (v.getId()) {
		case R.id.dialog_cancel:
			this.dismiss();
			break;
		case R.id.dialog_ok:
			this.dismiss();
			break;
		}
	}
}
