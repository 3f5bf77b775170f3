/*
 * A ViewDataBinding subclass that is never built, since its constructor is private. It exists only
 * so code outside a binding can reach the protected static ViewDataBinding.mapBindings. The public
 * mapBindings fills the caller's array in place, so generated binders read their views from it.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Lends the app's binder mapper {@link ViewDataBinding}'s lookup of a layout's bound views, which
 * the runtime keeps for bindings only.
 */
public abstract class BindingViews extends ViewDataBinding {

    private BindingViews() {
        super((DataBindingComponent) null, null, 0);
    }

    /**
     * Fills bindings with the views under root: the root and the views tagged "binding_N" at
     * their indexes, and the views whose ids viewsWithIds lists at theirs.
     */
    public static void mapBindings(View root, Object[] bindings, SparseIntArray viewsWithIds) {
        // Passing bindings.length makes the runtime return an array of that size, so the copy
        // below fills bindings exactly. Slots for views not found stay null.
        Object[] found = ViewDataBinding.mapBindings(null, root, bindings.length, null, viewsWithIds);
        System.arraycopy(found, 0, bindings, 0, bindings.length);
    }
}
