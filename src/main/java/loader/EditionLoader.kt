/*
 * An EditionCallback that gives a chosen edition to the processor to open in the given activity.
 * It does this only when the edition is a PublishedEdition and the fragment is still attached;
 * otherwise it logs a warning and does nothing. The short code and product lists are used only in
 * that warning.
 */
package loader

import android.util.Log
import callback.EditionCallback
import com.selrator.BaseMainActivity
import com.sollario.CustomSollaRioEditionFragment
import com.sollario.SollaRioEditionFragmentProcessor
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * Opens the edition picked in the main screen's e-newspaper tab in the edition reader. The
 * products (publication ids and product codes) are those the reader's subscription gives access to.
 */
class EditionLoader(
    private val processor: SollaRioEditionFragmentProcessor,
    private val shortCode: String?,
    private val fragment: CustomSollaRioEditionFragment,
    private val activity: BaseMainActivity,
    private val productPubs: ArrayList<String>,
    private val productCodes: ArrayList<String>
) : EditionCallback {

    override fun onEditionSelected(edition: IBrowsable?) {
        // A null edition fails the type check too, so it takes the warning path.
        if (edition !is PublishedEdition || !fragment.isAdded) {
            Log.w(TAG, "Not an edition of $shortCode (${productPubs.joinToString()}, ${productCodes.joinToString()}): $edition")
            return
        }
        // Opens with the activity and edition, and null as the third argument.
        processor.open(activity, edition, null)
    }

    private companion object {
        const val TAG = "EditionLoader"
    }
}
