/*
 * Holds the three-option selector row of a collection detail list, a RadioGroup whose choices are
 * reported to an ICollectionDetailEvents listener. The constructor colors the group and its
 * buttons once from the collection's colors, and bindView restores the checked option, hides the
 * center option when there are fewer than two books and installs the change listener.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solladex.pub.DigitalEditions.R;

import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.utility.ButtonSelectorCreator;
import it.taldalor.solladex.utility.ColorUtility;

public class CollectionDetailSelectorHolder extends RecyclerView.ViewHolder {

    private RadioGroup radioGroup;
    private RadioButton buttonLeft;
    private RadioButton button;
    private RadioButton buttonRight;
    private ICollectionDetailEvents events;


    /**
     * The group background is set whenever a background color exists, but the per-button selectors
     * are applied only when both colors exist; otherwise the buttons keep their layout look.
     */
    public CollectionDetailSelectorHolder(View itemView, CollectionInfo info) {
        super(itemView);
        this.radioGroup = (RadioGroup) itemView.findViewById(R.id.rgg_collection_selector);
        this.buttonLeft = (RadioButton) itemView.findViewById(R.id.radio_description);
        this.button = (RadioButton) itemView.findViewById(R.id.radio_issues);
        this.buttonRight = (RadioButton) itemView.findViewById(R.id.radio_related);

        String foreground = info.getColorForeground();
        String background = info.getColorBackground();

        if (info.hasColorBackground()) {
            int backgroundColor = ColorUtility.getColorAlpha(info.getColorBackground(), 1.0f);
            radioGroup.setBackgroundColor(backgroundColor);
        }

        if (info.hasColorForeground() && info.hasColorBackground()) {
            ButtonSelectorCreator.setBackgroundView(itemView.getContext(), buttonLeft, foreground, background, ButtonSelectorCreator.Position.LEFT);
            ButtonSelectorCreator.setBackgroundView(itemView.getContext(), buttonRight, foreground, background, ButtonSelectorCreator.Position.RIGHT);
            ButtonSelectorCreator.setBackgroundView(itemView.getContext(), button, foreground, background, ButtonSelectorCreator.Position.CENTER);
        }
    }


    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }

    /**
     * selected is a RadioButton view id passed to check, and -1 keeps the current choice. On the
     * first bind no listener is attached yet when check runs; on later binds the listener from the
     * previous bind is still set.
     */
    public void bindView(final int selected, final int bookCount) {

        if (selected != -1) {
            radioGroup.check(selected);
        }


        // Nel caso di un solo numero, non posso supportare il centro.
        if (bookCount < 2) {
            this.button.setVisibility(View.GONE);
        } else {
            this.button.setVisibility(View.VISIBLE);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (events != null) {

                    // checkedId is a RadioButton view id, the same kind of value bindView takes as
                    // selected.
                    events.selectionChanged(checkedId);
                }
            }
        });
    }

}
