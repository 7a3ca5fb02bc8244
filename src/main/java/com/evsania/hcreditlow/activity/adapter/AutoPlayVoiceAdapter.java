/*
 * Splits a string resource into one-character items for a list with a progress highlight. Position
 * 0 never shows its character and draws a horn icon instead; every other position shows its
 * character, with pinyin above two specific characters. `setSelectedPosition` marks positions 0
 * through the given index as active and the rest as inactive, and -1 clears all highlighting. Each
 * change rebinds the whole list, so binding is a pure function of the position and
 * `selectedPosition`.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.hcreditlow.R;

import java.util.ArrayList;

public class AutoPlayVoiceAdapter extends BaseRecyclerAdapter<AutoPlayVoiceAdapter.VoiceViewHolder> {
    private Context context;
    private ArrayList<String> voiceChars;

    /**
     * Index of the last active item, or -1 when nothing is active. Active items form a prefix of
     * the list that starts at 0.
     */
    private int selectedPosition = -1;

    public AutoPlayVoiceAdapter(Context context) {
        this.context = context;
        voiceChars = new ArrayList<>();
        // Each UTF-16 `char` becomes its own item, so the item count equals the resource string's
        // length, including position 0, which is drawn as the horn.
        char[] charArr = this.context.getString(R.string.video_taken_model_essay).toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            voiceChars.add(String.valueOf(charArr[i]));
        }
    }

    /**
     * In the active state, position 0 is always the horn and every other position is its
     * character; both are shown in their selected state.
     */
    private void bindActiveItem(VoiceViewHolder vh, int position) {
        if (position == 0) {
            showHornState(true, vh);
        } else {
            showCharState(true, vh, position);
        }
    }

    /**
     * The pinyin view is INVISIBLE rather than GONE so it still takes up space, while the
     * character view is GONE and the horn takes its place.
     */
    private void showHornState(boolean isActive, VoiceViewHolder vh) {
        vh.hornView.setVisibility(View.VISIBLE);
        vh.hornView.setSelected(isActive);
        vh.spellView.setVisibility(View.INVISIBLE);
        vh.textView.setVisibility(View.GONE);
    }

    /**
     * Draws the character for this position. This works for position 0 as well, although
     * `onBindViewHolder` never sends position 0 here while `selectedPosition` is -1 or higher.
     */
    private void showCharState(boolean isActive, VoiceViewHolder vh, int position) {
        vh.hornView.setVisibility(View.GONE);
        String charStr = voiceChars.get(position);
        // Only these two characters get a pinyin line. Every other character hides the pinyin view
        // with INVISIBLE, so all character cells keep the same height.
        if (charStr.equals("银")) {
            vh.spellView.setVisibility(View.VISIBLE);
            vh.spellView.setText("yín");
        } else if (charStr.equals("贷")) {
            vh.spellView.setVisibility(View.VISIBLE);
            vh.spellView.setText("dài");
        } else {
            vh.spellView.setVisibility(View.INVISIBLE);
        }
        // The selected flag lets any selected-state styling in the item layout switch between the
        // active and inactive look.
        vh.spellView.setSelected(isActive);
        vh.textView.setVisibility(View.VISIBLE);
        vh.textView.setText(charStr);
        vh.textView.setSelected(isActive);
    }

    private void bindInactiveItem(VoiceViewHolder vh, int position) {
        showCharState(false, vh, position);
    }

    @Override
    public int getAdapterItemCount() {
        return voiceChars.size();
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder vh, int position, boolean isItem) {
        // For example, with `selectedPosition` 3, position 0 is a selected horn, positions 1–3 are
        // selected characters, and positions 4 and later are unselected characters.
        if (selectedPosition != -1) {
            if (position <= selectedPosition) {
                bindActiveItem(vh, position);
            } else {
                bindInactiveItem(vh, position);
            }
        } else {
            // With no selection, the horn still appears at position 0, but unselected.
            if (position == 0) {
                showHornState(false, vh);
            } else {
                showCharState(false, vh, position);
            }
        }
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int headType, boolean isItem) {
        // Passing `false` inflates against the parent's layout params without attaching the view,
        // because the RecyclerView attaches it later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_play_voice_text, parent, false);
        return new VoiceViewHolder(view, true);
    }

    @Override
    public VoiceViewHolder getViewHolder(View view) {
        // Views handed in by the base adapter are wrapped with `isNormal` false, which leaves
        // every child-view field null, so they must not go through the bind methods above.
        return new VoiceViewHolder(view, false);
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView spellView;
        ImageView hornView;

        VoiceViewHolder(View itemView, boolean isNormal) {
            super(itemView);
            if (isNormal) {
                textView = (TextView) itemView.findViewById(R.id.tv_voice_text);
                spellView = (TextView) itemView.findViewById(R.id.tv_voice_spell);
                hornView = (ImageView) itemView.findViewById(R.id.iv_voice_horn);

            }
        }
    }

    /**
     * 设置选中的item
     */
    public void setSelectedPosition(int position) {
        // Every row's active state can change with a single call, so the whole list is rebound.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * @return 返回语音文字的字数
     */
    public int getVoiceCharCount() {
        // Counts position 0 as well, so the result is one more than the number of characters
        // actually shown.
        return voiceChars.size();
    }
}
