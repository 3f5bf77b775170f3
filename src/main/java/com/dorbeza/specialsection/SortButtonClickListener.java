/*
 * Builds and shows the sort dialog for the special section list. The options come from a string
 * array resource, the title is a colored span, and a SortOptionClickListener bound to the same
 * adapter receives the tapped index. Every resource and the dialog's context are read through the
 * adapter's static fragment, so that fragment must be attached when the button is clicked.
 */
package com.dorbeza.specialsection;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Opens the sort choice dialog; the chosen option is handled by the next listener.
 */
class SortButtonClickListener implements View.OnClickListener {
    /**
     * The adapter whose items are sorted again; it is handed on to the option listener.
     */
    public final SpecialSectionContentItemAdapter adapter;

    public SortButtonClickListener(
            final SpecialSectionContentItemAdapter adapter,
            SpecialSectionContentItemAdapter.ViewHolder_GoogleAdBanner gvh) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The same sort options array as the bound label, so the dialog lists what the button
        // shows.
        final String[] options = SpecialSectionContentItemAdapter.fragment.getResources()
                .getStringArray(R.array.special_section_sort_options);

        AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSectionContentItemAdapter.fragment.getActivity());
        String titleStr = SpecialSectionContentItemAdapter.fragment.getContext().getResources()
                .getString(R.string.btn_special_sort_title);
        SpannableString blackTitle = new SpannableString(titleStr);
        // The title is colored with a span so the dialog theme does not set its color.
        blackTitle.setSpan(new ForegroundColorSpan(SpecialSectionContentItemAdapter.fragment.getContext().getResources()
                        .getColor(R.color.special_section_primary_color)),
                0, titleStr.length(), 0);
        builder.setTitle(blackTitle);
        // The tapped row's index, 0 for the first option, becomes the sort order in
        // SortOptionClickListener.
        builder.setItems(options, new SortOptionClickListener(adapter));
        builder.show();
    }
}
