/*
 * Shows a bottom popup with two wheels, one for years and one for zero-padded months, and returns
 * their joined labels when OK is tapped. The constructor has to call initLists before setupWheels,
 * because each TextWheelAdapter is built over those lists. dimBackground darkens the host window
 * and the dismiss listener brightens it again. When a wheel stops scrolling, the label it rests on
 * goes to AppUiHelper.highlightWheelItem together with that wheel's adapter.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.TextWheelAdapter;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private View contentView;

	private WindowManager.LayoutParams windowParams;

	//年份选择
	private WheelView yearWheel;
	private List<String> yearList;
	private TextWheelAdapter yearAdapter;
	private boolean yearReady = true;

	//月份选择
	private WheelView monthWheel;
	private List<String> monthList;
	private TextWheelAdapter monthAdapter;
	private boolean monthReady = true;

	private String selectedDate;

	private OnDateSelectedListener listener;

	public DatePickerPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_date_picker, null);
		this.setContentView(contentView);
		// 设置宽高
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置显示隐藏动画
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialog_enter_exit_style);
		// 设置背景透明
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Every touch that reaches the content view is consumed. A release above the top of
		// pop_layout closes the popup.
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

		// Hides the soft keyboard and sets the alpha lowered by dimBackground back to 1.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				NetworkUtils.hideSoftInput(DatePickerPopup.this.activity);
				windowParams = DatePickerPopup.this.activity.getWindow().getAttributes();
				windowParams.alpha = 1f;
				DatePickerPopup.this.activity.getWindow().setAttributes(windowParams);
			}
		});

		initLists();
		setupButtons();
		setupWheels();
	}

	/**
	 * Both wheels share this setup: the adapter, five visible rows and the starting index.
	 */
	private void setupWheel(WheelView wheel, TextWheelAdapter adapter, int currentItem) {
		wheel.setViewAdapter(adapter);
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(currentItem);
	}

	private void setupWheels() {
		yearWheel = (WheelView) contentView.findViewById(R.id.picker_year_wheel);
		yearAdapter = new TextWheelAdapter(activity, yearList, 0, 16, 16);
		setupWheel(yearWheel, yearAdapter, 0);
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				yearReady = false;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the label at the wheel's settled index and has the helper restyle that
				// entry in the adapter.
				AppUiHelper.highlightWheelItem(yearList.get(wheel.getCurrentItem()), yearAdapter);
				yearReady = true;
			}
		});

		monthWheel = (WheelView) contentView.findViewById(R.id.picker_month_wheel);
		monthAdapter = new TextWheelAdapter(activity, monthList, 0, 16, 16);
		setupWheel(monthWheel, monthAdapter, 0);
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				monthReady = false;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				AppUiHelper.highlightWheelItem(monthList.get(wheel.getCurrentItem()), monthAdapter);
				monthReady = true;
			}
		});
	}

	/**
	 * Years run from the current calendar year through twenty years later, 21 entries each ending
	 * in 年. Months 1 to 9 get a leading zero, so the entries run from 01月 to 12月.
	 */
	void initLists() {
		yearList = new ArrayList<String>();
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = currentYear; i <= currentYear + 20; i++) {
			yearList.add(i + "年");
		}

		monthList = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			if ( i < 10 ) {
				monthList.add("0" + i + "月");
			} else {
				monthList.add(i + "月");
			}
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	void setupButtons() {
		//保存
		contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
		//取消
		contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
	}
	
	/**
	 * Callers invoke this when showing the popup; on dismiss the alpha is always set back to 1.
	 */
	public void dimBackground() {
		windowParams = activity.getWindow().getAttributes();
		windowParams.alpha = 0.7f;
		activity.getWindow().setAttributes(windowParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.picker_ok:
				if (listener != null) {
					// Joins the year and month labels at the wheels' current indices: with current
					// year Y and the month wheel on index 2, the result is Y年03月. Without a
					// listener nothing is built, but the popup still closes.
					selectedDate = yearList.get(yearWheel.getCurrentItem());
					selectedDate += monthList.get(monthWheel.getCurrentItem());
					listener.onDateSelected(selectedDate);
				}
				dismiss();
				break;
			case R.id.picker_cancel:
				dismiss();
				break;
		}
	}

	public interface OnDateSelectedListener {
		void onDateSelected(String date);
	}
}
