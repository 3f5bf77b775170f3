/*
 * Keeps a map from row key to row text. A SelectableTextView's long press fills it through select,
 * and clearSelection or turning selection off empties it. Insertion order makes the joined text
 * follow the order in which rows were picked. Keys let a recycled row that shows the same content
 * ask isSelected and get its mark back. The SelectionCallback hears when the first entry goes in
 * and is told to finish when selection is turned off.
 */
package com.evrerel.view.selection;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list whose text rows ({@link SelectableTextView}) can be selected: each long-pressed row adds
 * its text to the selection, in the order picked, and the callback is told when a selection starts.
 */
public class SelectableRecyclerView extends RecyclerView implements SelectableView {
    /**
     * Keyed by row, so picking the same row again replaces its text without changing its place in
     * the order.
     */
    private final Map<String, String> selection = new LinkedHashMap<>();
    private SelectionCallback selectionCallback;
    private boolean selectionEnabled = true;

    public SelectableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    /** Turning selection off also drops the current selection. */
    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        if (!enabled) {
            clearSelection();
            if (selectionCallback != null) {
                // The callback is told to close its actions even when nothing was selected.
                selectionCallback.finishActionMode();
            }
        }
    }

    boolean isSelected(String key) {
        return key != null && selection.containsKey(key);
    }

    /** Adds the row's text to the selection; false when selection is off or the row has no key. */
    boolean select(SelectableTextView view) {
        String key = view.getKey();
        // Rows without text are refused too, so the map never holds empty entries.
        if (!selectionEnabled || key == null || TextUtils.isEmpty(view.getText())) {
            return false;
        }
        // Checked before the put, so only the first row of a new selection fires
        // onSelectionStarted; picking rows A and then B calls it once.
        boolean started = selection.isEmpty();
        selection.put(key, view.getText().toString());
        view.setHighlighted(true);
        if (started && selectionCallback != null) {
            selectionCallback.onSelectionStarted(this);
        }
        return true;
    }

    @Override
    public String getSelectedText() {
        // Rows picked as A and then B give A's text, a newline, then B's text.
        return TextUtils.join("\n", selection.values());
    }

    @Override
    public void copySelectedText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // With an empty selection the clipboard is left as it was.
        if (clipboard != null && !selection.isEmpty()) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, getSelectedText()));
        }
    }

    @Override
    public void clearSelection() {
        selection.clear();
        // Walks the whole child tree, because marked text views may sit inside row layouts.
        // Recycled rows that are off screen are not reached; they are unmarked by setKey when they
        // are bound again.
        unhighlight(this);
    }

    private static void unhighlight(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SelectableTextView) {
                ((SelectableTextView) child).setHighlighted(false);
            } else if (child instanceof ViewGroup) {
                unhighlight((ViewGroup) child);
            }
        }
    }
}
