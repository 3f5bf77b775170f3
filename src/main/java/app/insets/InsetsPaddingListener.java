/*
 * Adapts one stored target to three callback interfaces, and each method casts it to the type that
 * method needs, so an instance works only with the interface matching what was passed in. The
 * insets callback pads a view so its content clears the system bars and colours its background.
 */
package app.insets;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import okhttp3.Call;
import okhttp3.EventListener;

import kotlin.jvm.functions.Function1;

import rx.functions.Func1;

import com.spreedinc.providers.talrotia.ladailynews.R;

public final class InsetsPaddingListener
        implements Func1, OnApplyWindowInsetsListener, EventListener.Factory {

    /**
     * Held as Object and cast on every call, so a wrong type fails only when a callback runs.
     */
    public final Object target;

    public InsetsPaddingListener(Object obj) {
        this.target = obj;
    }

    @Override
    public Object call(Object obj) {
        // Throws ClassCastException unless target is a Function1 and its result is a Boolean.
        return (Boolean) ((Function1) this.target).invoke(obj);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        AppCompatActivity activity = (AppCompatActivity) this.target;
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
        // Root insets are null while the view is detached; then the view is left unchanged.
        if (rootInsets != null) {
            // Top and bottom padding come from different inset types, while left and right padding
            // are kept.
            int top = rootInsets.getInsets(519).top;
            int bottom = rootInsets.getInsets(2).bottom;
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
            view.setBackgroundColor(activity.getApplicationContext().getColor(R.color.NavigationBar_Background));
            // A white bar background needs dark bar icons
            if (activity.getApplicationContext().getColor(R.color.NavigationBar_Background) == -1) {
                new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(true);
            }
        }
        // The incoming insets are returned unchanged rather than consumed.
        return insets;
    }

    @Override
    public EventListener create(Call call) {
        // Only valid when target is an EventListener: every call gets that same listener.
        return (EventListener) this.target;
    }
}
