/*
 * Holds list entries parsed from the JSON and turns each entry into one styled line for display.
 */
package com.evrerel.flagship.features.articles.models;

import android.text.Html;
import android.text.SpannableStringBuilder;

import java.util.List;

/** A bulleted or numbered list of the body; each entry may hold HTML. */
public class TextList extends ContentItem {
    public List<String> items;
    public boolean ordered;
    public String typeface;

    /**
     * Entry index as one line: "1. text" for a numbered list, "• text" otherwise, ending in a line
     * break so that entries appended one after another stay on their own lines.
     */
    public CharSequence formatItem(int index) {
        // The number is index + 1, so index 0 shows "1. ", and unordered entries get a bullet
        // instead. index must lie within items, and items must be set before this is called.
        SpannableStringBuilder line = new SpannableStringBuilder(ordered ? (index + 1) + ". " : "\u2022 ");
        String item = items.get(index);
        // A null entry yields only the prefix and a line break, for example "• \n".
        if (item != null) {
            CharSequence text = Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY);
            int end = text.length();
            // fromHtml ends a block with line breaks of its own
            while (end > 0 && text.charAt(end - 1) == '\n') {
                end--;
            }
            line.append(text, 0, end);
        }
        line.append('\n');
        return line;
    }
}
