/*
 * Shows an item's label in CellLabelView, with gravity from ModelHelper and night mode from the
 * environment. The holder makes itself the click listener only when the label has a URL. A click
 * passes that URL to environment.onLabelClicked.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;

/** Cell of a container's label; a tap opens the label's target. */
public class LabelViewHolder extends SectionLayoutView.VH implements View.OnClickListener {
    public final CellLabelView labelView;

    public LabelViewHolder(View view) {
        super(view);
        labelView = view.findViewById(R.id.label);
    }

    @Override
    public void bind(Item item, int index) {
        // A null item binds a null label with gravity 0. A null environment means day mode.
        Label label = item != null ? item.getLabel() : null;
        boolean nightMode = environment != null && environment.isNightModeEnabled();
        labelView.bind(label, item != null ? ModelHelper.INSTANCE.getItemGravity(item) : 0, nightMode);
        // Removed when there is nothing to open, so a rebound cell never keeps the previous
        // label's click.
        labelView.setOnClickListener(label != null && label.getUrl() != null ? this : null);
    }

    @Override
    public void recycle() {
        // Clears the listener so a recycled view cannot open the old label.
        labelView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Reads the label back from the view, so a click always acts on the label bound last.
        Label label = labelView.getLabel();
        if (environment != null && label != null) {
            environment.onLabelClicked(label.getUrl(), null);
        }
    }
}
