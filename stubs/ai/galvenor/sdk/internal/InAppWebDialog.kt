// Stand-in for the audio SDK's in-app web dialog (ai.galvenor.sdk.internal.InAppWebDialog).
package ai.galvenor.sdk.internal

import android.app.Dialog
import android.content.Context

/** The dialog in which the audio player opens its links; its close button dismisses it. */
class InAppWebDialog(context: Context) : Dialog(context)
