package listeners

/**
 * The name under which the article recycler and its gallery rows import the shared click listener
 * app.ui.listeners.BackgroundClickListener (its kinds 2-4 are the embedded galleries' clicks).
 */
typealias BackgroundClickListener = app.ui.listeners.BackgroundClickListener
