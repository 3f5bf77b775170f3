// Stand-in for the Osano consent SDK (com.osano.mobile_sdk.ui.consent_variant.timer.ConsentTimerDialogFragment).
package com.osano.mobile_sdk.ui.consent_variant.timer

import androidx.fragment.app.DialogFragment

/** Consent dialog that closes itself after a while. */
class ConsentTimerDialogFragment : DialogFragment()
