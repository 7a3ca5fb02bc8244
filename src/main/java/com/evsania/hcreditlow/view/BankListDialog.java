/*
 * Shows a bottom popup listing bank cards from the list given at construction, so the user can
 * pick one or ask to add a new card. The constructor inflates the layout and sets the popup's size
 * and animation. It also wires a touch handler that dismisses the popup on a release above the
 * panel, and a dismiss handler that restores the host window; initView then binds the buttons and
 * the list. Choices go out through OnBankListListener, which must be set with
 * setOnBankListListener before the user taps, because onClick and the item handler call it without
 * a null check.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 银行卡选择popwindow
 *
 */
public class BankListDialog extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private ListView bankListView;
    private Activity activity;
    private TextView titleView;
	private com.evsania.hcreditlow.activity.adapter.BankCardAdapter2 bankListAdapter;

	private TextView addButton;
	private ArrayList<BankInfo> banks;
	private WindowManager.LayoutParams layoutParams;
	private OnBankListListener listener;

	/**
	 * Callbacks for the two outcomes; each fires just before the popup dismisses itself.
	 */
	public interface OnBankListListener {
		public void onAddBankClick();
		public void onBankItemSelected(BankInfo bankInfo);
	}

    public BankListDialog(Activity activity, ArrayList<BankInfo> banks) {
        super(activity);
        this.activity = activity;
		this.banks = banks;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dialog_bank_list, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height comes from DensityUtils.dpToPx with 200, unlike the picker popups, which wrap
		// their content; a longer list scrolls inside the ListView.
		setHeight(DensityUtils.dpToPx(this.activity, 200.0F));
        // Focusable, together with the background drawable set below, so the popup takes key
        // events such as back.
        setFocusable(true);

        // set animation
        this.setAnimationStyle(R.style.dialog_enter_exit_style);

        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Top of the panel inside the content view; a touch above it lands on the backdrop
				// strip. Example: with the panel top at 40 px, a release at y 10 dismisses and a
				// release at y 120 does not.
				int viewHeight = contentView.findViewById(R.id.pop_layout).getTop();
				int dismissTop = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP && dismissTop < viewHeight) {
					//对事件进行判定
					dismiss();
				}
                // Consumes every touch, so nothing behind the backdrop reacts.
                return true;
            }
        });

		setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hides the keyboard and restores full opacity of the host window, whatever way
				// the popup was closed.
				NetworkUtils.hideSoftInput(activity);
				layoutParams = activity.getWindow().getAttributes();
				layoutParams.alpha = 1f;
				activity.getWindow().setAttributes(layoutParams);
			}
		});

        initView();
    }

	void initView() {
        addButton = (TextView) contentView.findViewById(R.id.picker_ok);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
		// The confirm button of the shared picker layout is relabelled here as an add-card button.
		addButton.setText(activity.getString(R.string.my_bank_add_credit_btn_text));
        addButton.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.picker_title);
		titleView.setText(R.string.drawings_my_chose_credit_card);
		bankListView = (ListView)contentView.findViewById(R.id.bank_list_view);
		bankListAdapter = new com.evsania.hcreditlow.activity.adapter.BankCardAdapter2(this.activity, this.banks);
		bankListView.setAdapter(bankListAdapter);
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes banks directly, so the adapter must show this same list in the
				// same order.
				listener.onBankItemSelected(banks.get(position));
				dismiss();
			}
		});
    }

	public void setOnBankListListener(OnBankListListener listener) {
        this.listener = listener;
    }

    @Override
	public void onClick(View v) {
        // picker_ok acts as the add button and notifies the listener; cancel only closes.
        switch (v.getId()) {
            case R.id.picker_ok:
				listener.onAddBankClick();
                this.dismiss();
                break;
            case R.id.picker_cancel:
                    this.dismiss();
                break;
        }
    }
}
