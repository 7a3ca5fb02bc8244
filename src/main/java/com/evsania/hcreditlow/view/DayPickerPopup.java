/*
 * Shows a bottom popup with a grid of the days 1 to 31 and reports the tapped day as a string. The
 * constructor sets up closing on an outside tap and the dismiss listener, then builds the
 * RecyclerView through setupRecycler. DayAdapter extends BaseRecyclerAdapter and creates
 * DayViewHolder rows. Each row's click listener reads days at the holder's current position and
 * passes the value to OnDaySelectedListener. dimBackground darkens the host window and dismissing
 * restores it.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.NetworkUtils;

import java.util.ArrayList;

public class DayPickerPopup extends PopupWindow {
    private WindowManager.LayoutParams windowParams;
    private OnDaySelectedListener listener;

    private RecyclerView recyclerView;
    private Activity activity;
    private View contentView;
    private DayAdapter adapter;

    public DayPickerPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_day_picker, null);
        this.setContentView(contentView);
        // 设置宽高
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置显示隐藏动画
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        // 设置背景透明
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Consumes every touch that reaches the content view. A release above the top of
        // pop_layout dismisses.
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

        // Sets the alpha back to 1 after dimBackground lowered it to 0.7, and hides the soft
        // keyboard.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                NetworkUtils.hideSoftInput(DayPickerPopup.this.activity);
                windowParams = DayPickerPopup.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1f;
                DayPickerPopup.this.activity.getWindow().setAttributes(windowParams);
            }
        });

        setupRecycler();
    }

    void setupRecycler() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.picker_date_list);
        // Seven columns filled row by row, so the 31 days take four full rows plus three cells of
        // a fifth.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 7, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DayAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    public void dimBackground() {
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
    }

    public interface OnDaySelectedListener {
        void onDaySelected(String day);
    }

    class DayAdapter extends BaseRecyclerAdapter {
        /**
         * Holds the labels "1" to "31" as unpadded strings; the list is the same whatever the
         * month.
         */
        private ArrayList<String> days = new ArrayList<>();

        public DayAdapter() {
            for ( int i = 1; i <= 31; i++ ) {
                days.add(String.valueOf(i));
            }
        }

        /**
         * A holder made on this path is built with isItem false, so it gets no day TextView and no
         * click listener.
         */
        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return createHeaderHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            return createItemHolder(parent, viewType, isItem);
        }

        /**
         * Casts every holder to DayViewHolder and writes the day at that position; isItem is not
         * checked.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
            bindDayText((DayViewHolder) holder, position, isItem);
        }

        public void bindDayText(DayViewHolder holder, int position, boolean isItem) {
            String day = days.get(position);
            holder.dayText.setText(day);
        }

        /**
         * Inflates item_date_text with the parent's layout params but does not add it to the
         * parent. It marks the holder as an item so its text view gets wired.
         */
        public DayViewHolder createItemHolder(ViewGroup parent, int viewType, boolean isItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_text, parent, false);
            return new DayViewHolder(view, true);
        }

        public DayViewHolder createHeaderHolder(View view) {
            return new DayViewHolder(view, false);
        }

        /**
         * Reports 31 through the base class's item-count hook.
         */
        @Override
        public int getAdapterItemCount() {
            return days.size();
        }

        /**
         * 普通布局
         */
        class DayViewHolder extends RecyclerView.ViewHolder {
            TextView dayText;

            DayViewHolder(View itemView, boolean isItem) {
                super(itemView);
                // Only item holders look up tv_date_text; in a header holder, dayText stays null.
                if (isItem) {
                    dayText = (TextView) itemView.findViewById(R.id.tv_date_text);
                    dayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( listener != null ) {
                                // getPosition is read at click time, so a recycled holder reports
                                // the day it shows now.
                                listener.onDaySelected(days.get(getPosition()));
                            }
                        }
                    });
                }
            }
        }
    }
}
