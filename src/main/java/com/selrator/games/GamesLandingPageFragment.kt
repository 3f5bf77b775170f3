/*
 * Shows a vertical list of games and, on tap, opens the tapped game's url through the app
 * controller's navigation. The games come from the constructor list or, if that is null, from the
 * host BaseMainActivity. Only GameModel entries are kept, so anything else is dropped without
 * error. Binding a row sets its title, installs the click handler and runs a VWO flag check for a
 * user context built from the device's ANDROID_ID.
 */
package com.selrator.games

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.viewModel.GameModel
import com.fensaza.VwoFlagCheckAction
import com.fensaza.VwoFmeHelper
import com.fensaza.models.user.VWOUserContext
import com.selrator.BaseMainActivity
import com.selrator.MainAppController
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The games landing page: the app config's games as a list; a tap plays the game in the web view.
 * A row pulses when the games feature flag is on for this reader.
 */
class GamesLandingPageFragment(
    private val appController: MainAppController? = null,
    private val vwoHelper: VwoFmeHelper? = null,
    private val games: List<*>? = null
) : Fragment() {

    /**
     * When both the constructor list and the activity fallback are null, orEmpty turns the result
     * into an empty adapter instead of an error.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_games_landing, container, false)
        val list = view.findViewById<RecyclerView>(R.id.games_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // a page that the system made anew takes the games from its main screen
        list.adapter = GamesAdapter((games ?: (activity as? BaseMainActivity)?.games).orEmpty().filterIsInstance<GameModel>())
        return view
    }

    private inner class GamesAdapter(private val items: List<GameModel>) : RecyclerView.Adapter<GamesLandingViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GamesLandingViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.games_landing_item, parent, false)
        )

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: GamesLandingViewHolder, position: Int) {
            val game = items[position]
            holder.itemView.findViewById<TextView>(R.id.game_title).text = game.title
            // The controller is resolved when the row is tapped, not when it is bound, so a
            // fragment built without one falls back to the activity's. If neither exists, the tap
            // does nothing, and a null title is passed on as an empty string.
            holder.itemView.setOnClickListener {
                (appController ?: (activity as? BaseMainActivity)?.appController)?.navigation?.openWebView(requireContext(), game.title.orEmpty(), game.url, null, true)
            }
            // A missing ANDROID_ID falls back to an empty string, so the user context can still be
            // built.
            val reader = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // The check is made on every bind, so a recycled row is checked again when it is
            // reused for a new position.
            VwoFlagCheckAction(VWOUserContext(reader), object : VwoProcessCallback {
                override val holder = holder
                override fun onError(message: String) {
                    Log.w("GamesLanding", message)
                }
            }).invoke()
        }
    }
}
