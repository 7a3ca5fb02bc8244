/*
 * Shows a bottom popup with a wheel of bank cards and reports the card the user confirms. Each row
 * shows a logo and the bank name with its card-number tail. The constructor calls setupViews,
 * which builds BankWheelAdapter; that adapter fills itemViews, which the scroll listener later
 * passes to AppUiHelper for highlighting. selectBank dims the host window and moves the wheel, and
 * the dismiss listener restores full opacity.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class BankPickerDialog2 extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private View contentView;

	private WindowManager.LayoutParams windowParams;

	/**
	 * Cleared when a wheel scroll starts and set again when it ends. While it is false, taps on OK
	 * and cancel are ignored, so a half-scrolled position is never picked.
	 */
	private boolean selectable = true;//判断滚动中与用户选择的按钮点击

	//选择银行dialog
	private WheelView wheelView;
	private ArrayList<BankInfo> bankList;
	/**
	 * Set by selectBank; getItem gives the row at this index a different text color from the
	 * others.
	 */
	private int selectedIndex;
	private BankWheelAdapter wheelAdapter;
	private OnBankSelectedListener listener;
	/**
	 * Holds the name TextViews of the rows the adapter has built, with no duplicates. The
	 * BankWheelAdapter constructor creates it, so it stays null until setupViews runs.
	 */
	private ArrayList<View> itemViews;

	private TextView titleView;


	public BankPickerDialog2(Activity activity, ArrayList<BankInfo> bankList) {
		super(activity);
		this.activity = activity;
		this.bankList = bankList;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_bank_picker, null);
		this.setContentView(contentView);
		// 设置宽高
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置显示隐藏动画
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialog_enter_exit_style);
		// 设置背景透明
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Consumes every touch that reaches the content view. On release, a y above the top of
		// pop_layout dismisses: if pop_layout starts at 400 px, releasing at y = 150 dismisses and
		// releasing at y = 500 does not.
		contentView.setOnTouchListener(new View.OnTouchListener() { //点击外部dismiss
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// Undoes the 0.7 alpha that selectBank sets on the activity window.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				NetworkUtils.hideSoftInput(BankPickerDialog2.this.activity);
				windowParams = BankPickerDialog2.this.activity.getWindow().getAttributes();
				windowParams.alpha = 1f;
				BankPickerDialog2.this.activity.getWindow().setAttributes(windowParams);
			}
		});

		setupViews();
	}

	/**
	 * Returns an empty string when banknumber is blank. Otherwise it returns bankname followed by
	 * a bracketed tail that starts at index length minus 4, so a 16-character number gives a tail
	 * starting at index 12.
	 */
	private String formatBankLabel(BankInfo info) {
		String label = "";
		if ( !TextUtils2.isBlank(info.banknumber) ) {
			String subTail = TextUtils2.substringFrom(info.banknumber, info.banknumber.length() - 4);
			label = info.bankname.concat("（尾号").concat(subTail).concat("）");
		}

		return label;
	}


	void setupViews() {
		//保存
		contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
		//取消
		contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

		titleView = (TextView) contentView.findViewById(R.id.picker_title);
		titleView.setText(R.string.drawings_my_chose_credit_card);

		wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
		wheelView.setVisibleItems(5);
		wheelAdapter = new BankWheelAdapter(activity, bankList);
		wheelView.setViewAdapter(wheelAdapter);
		wheelView.setCurrentItem(0);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				selectable = false;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Passes the label of the settled row and the collected name views to the
				// highlighter; selectable is turned back on only after that.
				AppUiHelper.highlightSelectedTab(
						formatBankLabel(bankList.get(wheel.getCurrentItem())),
						itemViews
				);
				selectable = true;
			}
		});
	}

	
	public void setOnBankSelectedListener(OnBankSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Call this when showing the popup. It dims the host window to 0.7 alpha, stores the matched
	 * index for row coloring and moves the wheel to that index.
	 */
	public void selectBank(String currentBankNumber) {
		windowParams = activity.getWindow().getAttributes();
		windowParams.alpha = 0.7f;
		activity.getWindow().setAttributes(windowParams);

		selectedIndex = findBankIndex(currentBankNumber);

		wheelView.setCurrentItem(selectedIndex);
		wheelView.scrollTo(3, 1);
	}

	/**
	 * Returns the index of the first entry whose banknumber equals the argument. A blank argument
	 * or no match gives 0, so the wheel falls back to the first card.
	 */
	int findBankIndex(String currentBankNumber) {
		int selectedIndex = 0;
		if ( !TextUtils2.isBlank(currentBankNumber) ) {
			for ( int i = 0; i < bankList.size(); i++ ) {
				if ( currentBankNumber.equals(bankList.get(i).banknumber) ) {
					selectedIndex = i;
					break;
				}
			}
		}

		 return selectedIndex;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.picker_ok:
				if (selectable) {
					// The wheel's current index is read at tap time, so the bank reported is the
					// row the wheel rests on, which is not necessarily selectedIndex.
					BankInfo selectedBank = bankList.get(wheelView.getCurrentItem());
					listener.onBankPicked(selectedBank);
					dismiss();
				}
			break;
			case R.id.picker_cancel:
				if (selectable) {
					dismiss();
				}
			break;
		}
	}

	public interface OnBankSelectedListener {
		void onBankPicked(BankInfo bankInfo);
	}

	private class BankWheelAdapter extends AbstractWheelAdapter {
		private List<BankInfo> bankList;
		private Context context;

		public BankWheelAdapter(Context context, List<BankInfo> bankList) {
			super();
			this.context = context;
			this.bankList = bankList;
			itemViews = new ArrayList<View>();
		}


		@Override
		public int getItemsCount() {
			return bankList.size();
		}

		@Override
		public View getItem(final int position, View convertView, ViewGroup parent) {
			BankItemHolder holder;
			// A new row gets full width and a fixed height of 35 dp; a recycled row reuses the
			// holder stored in its tag.
			if ( convertView == null ) {
				holder = new BankItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_text_picker, null);
				convertView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(activity, 35)
				));
				holder.logoView = (ImageView) convertView.findViewById(R.id.iv_picker);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_picker_val);
				convertView.setTag(holder);
			} else {
				holder = (BankItemHolder) convertView.getTag();
			}

			final BankInfo bankInfo = bankList.get(position);
			// The placeholder is set before any load, so a recycled row never shows the logo of
			// the bank it held before.
			holder.logoView.setImageResource(R.drawable.bg_img_loading_s);
			if ( bankInfo != null ) {
				if ( TextUtils2.isNotBlank(bankInfo.bankLogo) ) {
					ImageLoader.getInstance().loadImage(activity, bankInfo.bankLogo, holder.logoView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
				} else {
					holder.logoView.setImageResource(R.drawable.bg_img_loading_s);
				}
				//尾号
				holder.nameView.setText(formatBankLabel(bankInfo));
			}
			// Both branches use size 16; only the text color marks the row at selectedIndex.
			if ( selectedIndex == position ) {
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(Color.parseColor("#42A4FF"));
			} else {
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(Color.parseColor("#666666"));
			}

			// Recycled rows hand back the same TextView, and this check keeps itemViews from
			// filling with duplicates.
			if ( !itemViews.contains( holder.nameView ) ) {
				itemViews.add(holder.nameView);
			}

			return convertView;
		}

		public class BankItemHolder {
			private TextView nameView;
			private ImageView logoView;
		}
	}
}
