// Stand-in for the audio SDK's player view (ai.galvenor.sdk.TrinityPlayerView).
package ai.galvenor.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Where the audio player is shown in an article; hidden while no player is available. */
class TrinityPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
