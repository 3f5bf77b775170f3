/*
 * A text input layout that clears its error as soon as the user edits the text. While an error is
 * set, the inner edit text shows an error icon and an error text appearance. When the error is
 * cleared, the icon is removed and the default appearance returns. The text watcher and the
 * default appearance are attached when an EditText child arrives through addView, and setError
 * switches the icon and appearance on each call.
 */
package com.selrator.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.textfield.TextInputLayout;
import com.selrator.maincontroller.R;

public class AutoResetTextInputLayout extends TextInputLayout {
    public final int defaultTextAppearance;
    public final int errorTextAppearance;
    public final Drawable errorIcon;
    public final TextWatcher textWatcher = (new TextWatcher() {
        public final void afterTextChanged(Editable editable) {
        }

        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The emptiness check avoids a setError call, with its appearance change, on every
            // keystroke when no error is showing.
            if (!TextUtils.isEmpty(AutoResetTextInputLayout.this.getError())) {
                AutoResetTextInputLayout.this.setError(null);
            }
        }
    });

    public AutoResetTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.AutoResetTextInputLayout);
        TypedArray typedArray = array.getWrappedTypeArray();
        // Styleable index 1 is read as the error appearance and index 0 as the default. Each falls
        // back to 0 when the attribute is absent.
        this.errorTextAppearance = typedArray.getResourceId(1, 0);
        this.defaultTextAppearance = typedArray.getResourceId(0, 0);
        this.errorIcon = this.getContext().getDrawable(com.spreedinc.providers.talrotia.ladailynews.R.drawable.ic_input_error);

        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so without
        // this setBounds the icon would take no space and not show.
        int errorIconIntrinsicHeight = this.errorIcon.getIntrinsicHeight();
        this.errorIcon.setBounds(0, 0, this.errorIcon.getIntrinsicWidth(), errorIconIntrinsicHeight);

        // Recycled only after both resource ids have been read.
        array.recycle();
    }

    /**
     * Does nothing when no edit text has been added yet.
     */
    private void setTextAppearance(int textAppearanceId) {
        TextView editText = this.getEditText();
        if (editText == null) {
            return;
        }

        editText.setTextAppearance(textAppearanceId);
    }

    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only EditText children get the watcher and the default appearance. Other children are
        // added unchanged.
        if ((child instanceof EditText)) {
            ((EditText)child).addTextChangedListener(this.textWatcher);
            this.setTextAppearance(this.defaultTextAppearance);
        }

    }

    public void setError(@Nullable CharSequence errorText) {
        super.setError(errorText);
        TextView editText = this.getEditText();
        if (editText == null) {
            return;
        }

        if (!TextUtils.isEmpty(errorText)) {
            editText.setCompoundDrawables(null, null, this.errorIcon, null);
            this.setTextAppearance(this.errorTextAppearance);
        } else {
            editText.setCompoundDrawables(null, null, null, null);
            this.setTextAppearance(this.defaultTextAppearance);
        }
    }
}
