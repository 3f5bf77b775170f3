// Stand-in for the Osano consent SDK (com.osano.mobile_sdk.ui.consent_categories.ConsentCategoryDialogFragment).
package com.osano.mobile_sdk.ui.consent_categories

import androidx.fragment.app.DialogFragment

/** Dialog listing the consent categories. */
class ConsentCategoryDialogFragment : DialogFragment()
