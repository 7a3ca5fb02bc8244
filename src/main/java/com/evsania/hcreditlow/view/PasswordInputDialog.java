/*
 * A dialog that takes a six-character password in one hidden EditText and shows its length on six
 * dot images. PasswordTextWatcher fills one dot per typed character and clears the rest. It calls
 * OnPasswordCompleteListener once the trimmed text is exactly six characters long. clearInput
 * empties the field, which clears every dot through the watcher, then refocuses the field and
 * forces the soft keyboard up.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView moneyView;
	private EditText passwordField;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	private ImageView dot6;
	private TextView forgetView;
	private View.OnClickListener forgetClickListener;

	public PasswordInputDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}
	
	/**
	 * Forces the soft keyboard visible for this dialog's window so typing into the hidden field
	 * can start at once.
	 */
	private void focusInput() {
		passwordField.setFocusable(true);
		passwordField.setFocusableInTouchMode(true);
		passwordField.requestFocus();
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
	}

	void initViews() {
		// The no-title feature has to be requested before setContentView. Back presses and outside
		// taps do not close the dialog, so only the close button or code dismisses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_drawings_password);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		findViewById(R.id.dialog_close).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(R.string.drawings_dialog_title);
		moneyView = (TextView) findViewById(R.id.dialog_money);

		passwordField = (EditText) findViewById(R.id.et_pwd_real);
		passwordField.addTextChangedListener(new PasswordTextWatcher(passwordField));
		dot1 = (ImageView) findViewById(R.id.et_pwd_1);
		dot2 = (ImageView) findViewById(R.id.et_pwd_2);
		dot3 = (ImageView) findViewById(R.id.et_pwd_3);
		dot4 = (ImageView) findViewById(R.id.et_pwd_4);
		dot5 = (ImageView) findViewById(R.id.et_pwd_5);
		dot6 = (ImageView) findViewById(R.id.et_pwd_6);

		forgetView = (TextView) findViewById(R.id.dialog_forget_password);
		forgetView.setOnClickListener(this);
	}

	/**
	 * Always adds ".00", so 250 is shown as ¥250.00.
	 */
	public void setMoney(int money) {
		moneyView.setText("¥" + money + ".00");
	}

	/**
	 * A null argument is ignored, so once set, the forget listener can't be cleared through this
	 * method.
	 */
	public void setForgetClickListener(View.OnClickListener clickListener) {
		if ( clickListener != null ) {
			this.forgetClickListener = clickListener;
		}
	}
	
	public interface OnPasswordCompleteListener {
		void onPasswordComplete(String password);
	}

	private class PasswordTextWatcher implements TextWatcher {

		private EditText editText;

		public PasswordTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Clears each dot whose index is at or past length: with length 3, the dots at indices 3,
		 * 4 and 5 are emptied. At least six dots must be passed.
		 */
		void updateDots(int length, ImageView ...dots) {
			for ( int i = 0; i < 6; i++ ) {
				if ( i > (length - 1) ) {
					dots[i].setImageResource(0);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Leading and trailing spaces are trimmed before counting, so they never fill a dot.
			String string = s.toString().trim();
			switch (editText.getId()){
				case R.id.et_pwd_real:
					//如果是隐藏的输入框
					char[] chars = string.toCharArray();
					// Characters past the sixth fill no dot.
					for (int i = 0; i < chars.length; i++) {
						if (i == 0) {
							dot1.setImageResource(R.mipmap.icon_pwd);
						} else if (i == 1) {
							dot2.setImageResource(R.mipmap.icon_pwd);
						} else if (i == 2) {
							dot3.setImageResource(R.mipmap.icon_pwd);
						} else if (i == 3) {
							dot4.setImageResource(R.mipmap.icon_pwd);
						} else if (i == 4) {
							dot5.setImageResource(R.mipmap.icon_pwd);
						} else if (i == 5) {
							dot6.setImageResource(R.mipmap.icon_pwd);
						}
					}
					updateDots(chars.length, dot1, dot2, dot3, dot4, dot5, dot6);
					// Only a length of exactly six fires the callback; typing a seventh character
					// doesn't fire it again.
					if (chars.length == 6) {
						if (listener != null) {
							listener.onPasswordComplete(String.valueOf(chars));
						}
					}
					break;
			}
		}
	}

	public OnPasswordCompleteListener listener;

	public void setOnPasswordCompleteListener(OnPasswordCompleteListener listener) {
		this.listener = listener;
	}

	public void clearInput() {
		passwordField.setText("");
		focusInput();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_close:
				dismiss();
			break;
			case R.id.dialog_forget_password:
				if ( forgetClickListener != null ) {
					forgetClickListener.onClick(v);
				}
			break;
		}
	}
}
