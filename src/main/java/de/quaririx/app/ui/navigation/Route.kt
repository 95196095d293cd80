/*
 * Declares the app's navigation destinations as one sealed hierarchy, each holding the path string
 * handed to the nav controller. Screens without arguments are singleton objects. Data classes
 * build a concrete path from their argument and keep a PATTERN with a placeholder for registering
 * the destination.
 */
package de.quaririx.app.ui.navigation

sealed class Route(val path: String) {

    // ── Auth ──────────────────────────────────────────────────────────────────
    object Login    : Route("login")
    object Register : Route("register")

    // ── Guest ─────────────────────────────────────────────────────────────────
    object Guest : Route("guest")

    // ── Main ──────────────────────────────────────────────────────────────────
    object Main          : Route("main")

    object Streams       : Route("streams")
    object Community     : Route("community")
    object Chats         : Route("chats")
    object Globe         : Route("globe")
    object Profile       : Route("profile")

    object StreamSetup   : Route("stream-setup")
    object Upload        : Route("upload")
    object Feed          : Route("feed")
    object Search        : Route("search")
    object Notifications : Route("notifications")
    object Wallet        : Route("wallet")
    /**
     * Interpolation builds the concrete path, e.g. DMChat("abc").path is "dm-chat/abc"; when
     * registered, PATTERN's {username} placeholder matches that segment.
     */
    data class DMChat(val username: String) : Route("dm-chat/$username") {
        companion object { const val PATTERN = "dm-chat/{username}" }
    }
    data class Watch(val roomId: String)       : Route("watch/$roomId") {
        companion object { const val PATTERN = "watch/{roomId}" }
    }
    data class HostStream(val roomId: String)  : Route("host-stream/$roomId") {
        companion object { const val PATTERN = "host-stream/{roomId}" }
    }

    /**
     * Uses an underscore separator, unlike the hyphenated paths; PATTERN_ROOT is the prefix alone,
     * without the {roomId} segment.
     */
    data class StreamFeed(val roomId: String)  : Route("stream_feed/$roomId") {
        companion object {
            const val PATTERN      = "stream_feed/{roomId}"
            const val PATTERN_ROOT = "stream_feed"
        }
    }
}
