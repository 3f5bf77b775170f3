/*
 * Data-binding class for one topic chip: a single TextView showing a topic's title and styled by
 * whether the topic is selected. setVariable stores the view model, topic or position, sets its
 * dirty bit and requests a rebind. executeBindings consumes the bits and, on topic or first-pass
 * changes, sets the text, background, text colour and typeface. The constructor starts the flags
 * at 0x8, so the first pass also attaches the click listener.
 */
package com.dorbeza.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import com.dorbeza.generated.callback.OnClickListener
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.text.TypefaceCache

class InterestListItemBindingImpl : InterestListItemBinding,
    OnClickListener.Listener {
    /**
     * Created in the constructor and attached on the first binding pass; clicks arrive at
     * _internalCallbackOnClick.
     */
    private val mCallback2: OnClickListener

    /**
     * Starts with all bits set, but the constructor overwrites it with 0x8.
     */
    private var mDirtyFlags: Long = -1

    constructor(bindingComponent: DataBindingComponent?, root: View) : this(bindingComponent, root, bindViews(root)) {
    }

    /**
     * bindings[0] is the root TextView filled by bindViews.
     */
    private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) : super(
        bindingComponent,
        root,
        bindings[0] as TextView?
    ) {

        mboundView0.setTag(null)


        // Links the root view to this binding after its layout tag has been cleared above.
        setRootTag(root)
        // listeners
        mCallback2 = OnClickListener(this)
        synchronized(this) {
            // Only 0x8 is set here, so the first pass runs with a null topic: text null, not
            // selected, default styling.
            mDirtyFlags = 0x8L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    /**
     * Ids 9, 4 and 6 map to bits 0x1, 0x2 and 0x4, each followed by a change notification and a
     * rebind request.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when (variableId) {
            9 -> {
                mViewModel = variable as SubscriptionViewModel?
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x1L
                }
                notifyPropertyChanged(9)
                requestRebind()
                return true
            }
            4 -> {
                mTopic = variable as Topic?
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x2L
                }
                notifyPropertyChanged(4)
                requestRebind()
                return true
            }
            6 -> {
                mPosition = variable as Int?
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x4L
                }
                notifyPropertyChanged(6)
                requestRebind()
                return true
            }
        }
        // Unknown ids are rejected.
        return false
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val topic = mTopic
        var title: String? = null
        var selected = false
        // 0xa is 0x8 plus 0x2, so only the first pass or a topic change refreshes the view; a
        // position or view-model change alone does not.
        if (dirtyFlags and 0xaL != 0L && topic != null) {
            // read topic.title
            title = topic.title
            // read topic.selected
            selected = topic.selected
        }


        // Only the constructor sets 0x8, so the listener is attached once.
        if (dirtyFlags and 0x8L != 0L) {
            mboundView0.setOnClickListener(mCallback2)
        }


        if (dirtyFlags and 0xaL != 0L) {
            TextViewBindingAdapter.setText(mboundView0, title)
            val view: View = mboundView0

            // Selected: selected_btn_state background, white text and SemiBold typeface; otherwise
            // default_btn_state, btn_txt_selector colour and Regular.
            if (selected) {
                view.background = AppCompatResources.getDrawable(view.context, R.drawable.selected_btn_state)
            } else {
                view.background = AppCompatResources.getDrawable(view.context, R.drawable.default_btn_state)
            }

            if (selected) {
                mboundView0.setTextColor(mboundView0.context.getResources().getColor(R.color.white))
                mboundView0.setTypeface(
                    TypefaceCache.get(mboundView0.context, "OpenSans-SemiBold.ttf")
                )
            } else {
                mboundView0.setTextColor(mboundView0.context.getResources().getColor(R.color.btn_txt_selector))
                mboundView0.setTypeface(
                    TypefaceCache.get(mboundView0.context, "OpenSans-Regular.ttf")
                )
            }

        }

    }

    override fun _internalCallbackOnClick(sourceId: Int, callbackArg_0: View?) {
    }

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): topic
        flag 2 (0x4L): position
        flag 3 (0x8L): null
    flag mapping end*/
    companion object {

        private fun bindViews(root: View): Array<Any?> {
            // Sized for the one bound view, the root TextView.
            val bindings: Array<Any?> = arrayOfNulls(1)
            BindingViews.mapBindings(root, bindings, null)
            return bindings
        }
    }
}
