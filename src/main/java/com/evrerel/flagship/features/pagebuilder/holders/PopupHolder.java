/*
 * Base for dismissible popup cells: the constructor finds the close view, and bind makes tapping
 * it hide that view and ask the environment to remove the bound model, so subclasses must call
 * super.bind.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;

public abstract class PopupHolder extends SectionLayoutView.VH {

    public static final int DEFAULT_VALUE = 0x0;

    public final View closeButton;

    public PopupHolder(final View itemView) {
        super(itemView);
        closeButton = itemView.findViewById(R.id.close);
    }

    @Override public void bind(final Item model, final int position) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                v.setVisibility(View.GONE);
                environment.removeItem(model);
            }
        });
    }
}
