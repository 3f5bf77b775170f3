// Stand-in for FlowTextView (uk.co.deanwild.flowtextview.FlowTextView): a plain text view; the text
// runs below any floated views instead of around them.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text view for headlines that may sit next to an image. */
public class FlowTextView extends AppCompatTextView {
    /**
     * Unlike the real RelativeLayout-based FlowTextView, this holds no child views.
     */
    public FlowTextView(Context context) {
        super(context);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
