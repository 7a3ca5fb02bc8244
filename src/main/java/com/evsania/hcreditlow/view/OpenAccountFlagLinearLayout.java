/*
 * Shows a row of five step flags whose background colours come from a shared list of integer
 * statuses, and moves the user on to the next step screen. setStatusList(list, current) must run
 * before isFinished, tryAdvance, hasFinishedAfter or getStatus, because those read statusList,
 * which stays null until then. tryAdvance marks the current step finished and calls openStep for
 * the first later step still open. openStep sends the list, together with the from value, to the
 * activity it starts. The same list reference is held here, changed in place and passed on.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.utils.FragmentNavigator;

import java.util.ArrayList;

public class OpenAccountFlagLinearLayout extends LinearLayout {
    public OpenAccountFlagLinearLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Kept from the constructor and used for the inflater, colour lookups and starting activities.
     */
    private Context context;

    private TextView idCardFlag,bankFlag,basicFlag,contactFlag,videoFlag;
    private View videoFlagDivider;
    /**
     * Indexed by step, 0 to 4, holding the status constants below. It is the caller's list
     * reference, so tryAdvance writes straight into it.
     */
    private ArrayList<Integer> statusList;
    /**
     * The five status values. The flag setters only colour 0 to 3, so a status of 4 leaves that
     * flag's background as it was.
     */
    public final int statusUnfinished = 0;
    public final int statusDoIt = 1;
    public final int statusFinished = 2;
    public final int statusReview = 3;
    public final int statusPending = 0x4;
    /**
     * Defaults to 2 and is forwarded unchanged as the "from" entry of every bundle that openStep
     * builds.
     */
    private int from = 2;

    /**
     * Inflates the layout into this view and caches the five flags and the video divider. It must
     * run before any setter, which is why every constructor calls it after storing context.
     */
    void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_open_account_flag, this);
        idCardFlag = (TextView) findViewById(R.id.tv_id_card_flag);
        bankFlag = (TextView) findViewById(R.id.tv_bank_flag);
        basicFlag = (TextView) findViewById(R.id.tv_basic_flag);
        contactFlag = (TextView) findViewById(R.id.tv_contact_flag);
        videoFlag = (TextView) findViewById(R.id.tv_video_flag);
        videoFlagDivider = (View) findViewById(R.id.view_video_flag);
    }
    /**
     * Paints only the current step's flag in the in-progress colour, without touching statusList.
     * An index outside 0 to 4 changes nothing.
     */
    void setCurrShow(int currPageIndex) {
        if (currPageIndex == 0) {
            setIDCardFlag(statusDoIt);
        } else if (currPageIndex == 1) {
            setBankFlag(statusDoIt);
        } else if (currPageIndex == 2) {
            setBasicFlag(statusDoIt);
        } else if (currPageIndex == 3) {
            setContactFlag(statusDoIt);
        } else if (currPageIndex == 4) {
            setVideoFlag(statusDoIt);
        }
    }

    /**
     * Throws if statusList was never set or the index is out of range.
     */
    public boolean isFinished(int currPageIndex) {
        return statusList.get(currPageIndex) == statusFinished;
    }

    /**
     * Scans for the first later step that is unfinished, or that is in review while the config
     * flag is true. Example: [2,0,0,0,0] with current 0 matches index 1, sets index 0 to 2 and
     * opens step 1. If nothing matches, the list is left unchanged and false is returned.
     */
    public boolean tryAdvance(int currPageIndex) {
        boolean result = false;
        for (int index = 0; index < statusList.size(); index++) {
            int status = statusList.get(index);
            boolean isModify = ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
            // && binds tighter than ||, so a review step counts only when isModify is true, while
            // an unfinished step always counts.
            if (index > currPageIndex&&(status == statusUnfinished || status == statusReview && isModify)) {
                statusList.set(currPageIndex, statusFinished);
                openStep(index);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True as soon as any step after the given index is finished. Example: [1,0,2,0,0] with
     * current 0 returns true because of index 2.
     */
    public boolean hasFinishedAfter(int currPageIndex) {
        boolean result = false;
        for (int index = 0; index < statusList.size(); index++) {
            int status = statusList.get(index);
            if (index > currPageIndex&&(status == statusFinished)) {
                result = true;
                break;
            }
        }
        return  result;
    }

    public int getStatus(int index){
        return statusList.get(index);
    }
    /**
     * Each step index maps to its own ArchivesActivity code. Indices outside 0 to 4 start nothing.
     * The bundle carries the list as already updated by tryAdvance.
     */
    private void openStep(int index) {
        Bundle args = new Bundle();
        args.putInt("from", getFrom());
        args.putIntegerArrayList("statusList", statusList);
        if (index == 0) {
            FragmentNavigator.startActivityFromContextWithBundle(context,
                    ArchivesActivity.class, 12,
                    args);
        } else if (index == 1) {
            FragmentNavigator.startActivityFromContextWithBundle(context,
                    ArchivesActivity.class, 9,
                    args);
        } else if (index == 2) {
            FragmentNavigator.startActivityFromContextWithBundle(context,
                    ArchivesActivity.class, 13,
                    args);
        } else if (index == 3) {
            FragmentNavigator.startActivityFromContextWithBundle(context,
                    ArchivesActivity.class, 15,
                    args);
        } else if (index == 4) {
        	// With loan_product_type "2" the last step opens TemplateActivity without the bundle.
        	// Comparing from the literal also handles a null config value.
        	if("2".equals(ConfigManager.getValue("loan_product_type"))) {
        		FragmentNavigator.startActivityFromContext(context,
        				TemplateActivity.class, 14);
        	}else {
	            FragmentNavigator.startActivityFromContextWithBundle(context,
	                    ArchivesActivity.class, 16,
	                    args);
        	}
        }
    }

    /**
     * Finished and review share one colour. Any status other than 0 to 3 leaves the background
     * unchanged. The next three setters follow the same mapping for their own flags.
     */
    void setIDCardFlag(int status) {
        if (status == statusUnfinished) {
            idCardFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_unfinished));
        } else if (status == statusDoIt) {
            idCardFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_do_it));
        } else if (status == statusFinished || status == statusReview) {
            idCardFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_finished));
        }
    }

    void setBankFlag(int status) {
        if (status == statusUnfinished) {
            bankFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_unfinished));
        } else if (status == statusDoIt) {
            bankFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_do_it));
        } else if (status == statusFinished || status == statusReview) {
            bankFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_finished));
        }
    }

    void setBasicFlag(int status) {
        if (status == statusUnfinished) {
            basicFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_unfinished));
        } else if (status == statusDoIt) {
            basicFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_do_it));
        } else if (status == statusFinished || status == statusReview) {
            basicFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_finished));
        }
    }

    void setContactFlag(int status) {
        if (status == statusUnfinished) {
            contactFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_unfinished));
        } else if (status == statusDoIt) {
            contactFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_do_it));
        } else if (status == statusFinished || status == statusReview) {
            contactFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_finished));
        }
    }

    void setVideoFlag(int status) {
        if (status == statusUnfinished) {
        	videoFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_unfinished));
        } else if (status == statusDoIt) {
        	videoFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_do_it));
        } else if (status == statusFinished || status == statusReview) {
        	videoFlag.setBackgroundColor(context.getResources().getColor(
                    R.color.color_finished));
        }
        // The same loan_product_type check as in openStep hides the video flag and its divider. It
        // is re-evaluated on every call, so visibility follows the current config.
        if("2".equals(ConfigManager.getValue("loan_product_type"))) {
        	videoFlag.setVisibility(View.GONE);
        	videoFlagDivider.setVisibility(View.GONE);
        }else {
        	videoFlag.setVisibility(View.VISIBLE);
        	videoFlagDivider.setVisibility(View.VISIBLE);
        }
    }


    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public ArrayList<Integer> getStatusList() {
        return statusList;
    }

    /**
     * Reads indices 0 to 4, so the list needs at least five entries. setCurrShow runs last so the
     * current step's in-progress colour overrides the colour from its stored status.
     */
    public void setStatusList(ArrayList<Integer> statusList, int current) {
        this.statusList = statusList;
        setIDCardFlag(this.statusList.get(0));
        setBankFlag(this.statusList.get(1));
        setBasicFlag(this.statusList.get(2));
        setContactFlag(this.statusList.get(3));
        setVideoFlag(this.statusList.get(4));
        setCurrShow(current);
    }
    /**
     * Only stores the reference and does not repaint the flags.
     */
    public void setStatusList(ArrayList<Integer> statusList) {
        this.statusList = statusList;
    }
}
