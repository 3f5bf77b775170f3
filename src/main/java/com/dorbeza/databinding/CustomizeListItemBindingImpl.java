/*
 * Holds the row's layout and text views and a dirty-flag word that the data binding runtime checks
 * before calling executeBindings. invalidateAll marks everything pending and asks for a rebind.
 * executeBindings, run later by the runtime, only clears the flags, since nothing observable or
 * variable is bound. Every read and write of dirtyFlags holds the instance lock, so a check never
 * sees a half-written long.
 */
package com.dorbeza.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of customize_list_item (a topic row with its text), as the Android Gradle plugin
 * generates it. No code sets a variable on it, so binding only clears its pending flags.
 */
public class CustomizeListItemBindingImpl extends ViewDataBinding {
    public final LinearLayout itemLayout;
    public final TextView itemText;
    /** Pending bindings; 0x8 stands for all of them. */
    public long dirtyFlags;

    public CustomizeListItemBindingImpl(DataBindingComponent bindingComponent, View root, LinearLayout itemLayout,
            TextView itemText) {
        // 0 local fields, since no observable is bound.
        super(bindingComponent, root, 0);
        this.itemLayout = itemLayout;
        this.itemText = itemText;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false tells the caller the id is not one of this layout's variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // After this, hasPendingBindings reports false until the next invalidateAll.
            dirtyFlags = 0;
        }
    }
}
