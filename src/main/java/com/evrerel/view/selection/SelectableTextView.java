/*
 * A long press asks the nearest SelectableRecyclerView ancestor to add this view's key and text.
 * setKey asks the same list whether the key is already chosen, so a recycled row shows the right
 * mark. The mark is one BackgroundColorSpan over the whole text, and the highlight field keeps it
 * so that it can be removed. setText forces a spannable buffer and forgets the span, because new
 * text carries no mark.
 */
package com.evrerel.view.selection;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.view.ITextView;

/**
 * A text row that the reader selects with a long press: the whole text is selected and marked,
 * and the enclosing {@link SelectableRecyclerView} gathers it.
 */
public class SelectableTextView extends AppCompatTextView implements ITextView {
    private String key;
    private BackgroundColorSpan highlight;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectableRecyclerView list = findSelectableParent();
                // With no selectable ancestor the long press is not consumed.
                return list != null && list.select(SelectableTextView.this);
            }
        });
    }

    /** Names this text for selection: a row showing the same key shows the same text. */
    @Override
    public void setKey(String key) {
        this.key = key;
        SelectableRecyclerView list = findSelectableParent();
        // Sets or clears the mark from the list's state; a view not yet attached finds no list and
        // is unmarked.
        setHighlighted(list != null && list.isSelected(key));
    }

    public String getKey() {
        return key;
    }

    private SelectableRecyclerView findSelectableParent() {
        ViewParent parent = getParent();
        // Walks up past row layouts to the first SelectableRecyclerView; null when there is none.
        while (parent != null && !(parent instanceof SelectableRecyclerView)) {
            parent = parent.getParent();
        }
        return (SelectableRecyclerView) parent;
    }

    /** Marks (or unmarks) the whole text as selected. */
    void setHighlighted(boolean highlighted) {
        CharSequence text = getText();
        // Already in the asked state: returning keeps a second span from being added.
        if (highlighted == (highlight != null)) {
            return;
        }
        // Text that is not spannable is wrapped so the span can attach, and is set back below.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        if (highlighted) {
            highlight = new BackgroundColorSpan(getContext().getColor(R.color.text_selection_background));
            // Inclusive at both ends, from 0 to the length, so the span covers the whole text.
            spannable.setSpan(highlight, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannable.removeSpan(highlight);
            highlight = null;
        }
        if (spannable != text) {
            setText(spannable, BufferType.SPANNABLE);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // New text carries none of the old span, so the kept one is dropped.
        highlight = null;
        // NORMAL becomes SPANNABLE, so getText later returns a Spannable that setHighlighted can
        // mark in place.
        super.setText(text, type == BufferType.NORMAL ? BufferType.SPANNABLE : type);
    }
}
