/*
 * Connects the direct-message destination to navigation: it reads the partner's username from the
 * back-stack arguments and gives DMChatScreen callbacks to go back and to start voice or video
 * calls through CallManager. The callbacks are remembered, so DMChatScreen receives stable lambda
 * instances across recompositions.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.quaririx.app.ui.screens.call.CallManager
import de.quaririx.app.ui.screens.call.CallType
import de.quaririx.app.ui.screens.chats.DMChatScreen

/**
 * Direct message chat screen composable.
 */
class DMChatRoute(
    private val navController: NavHostController,
    private val callManager: CallManager?,
    private val onCallStart: () -> Unit,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Without a "username" argument nothing is drawn for this destination.
        val username = backStackEntry.arguments?.getString("username")
        if (username != null) {
            // The declared () -> Unit type discards popBackStack's Boolean result.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Keyed on callManager and onCallStart so the lambda is rebuilt when either changes.
            // With a null callManager no call is started, but onCallStart still runs.
            val onVoiceCall = remember(callManager, onCallStart) { { target: String ->
                callManager?.startOutgoingCall(target, CallType.VOICE)
                // onCallStart runs after startOutgoingCall has been called.
                onCallStart()
            } }
            val onVideoCall = remember(callManager, onCallStart) { { target: String ->
                callManager?.startOutgoingCall(target, CallType.VIDEO)
                onCallStart()
            } }
            DMChatScreen(
                username = username,
                onBack = onBack,
                onVoiceCall = onVoiceCall,
                onVideoCall = onVideoCall
            )
        }
    }
}
