/*
 * One type through which row code sets the text, line spacing and movement method of different
 * text views.
 */
package com.evrerel.view;

import android.text.method.MovementMethod;

/** A text view of an article row whose text can be selected; key names its text for selection. */
public interface ITextView {
    void setKey(String key);

    void setLineSpacing(float add, float mult);

    void setMovementMethod(MovementMethod movement);

    void setText(CharSequence text);
}
