/*
 * Hosts the app's single screen tree and ties three app-wide concerns into it: forced logout, the
 * active call and the update check. Each emission from the session-expiry interceptor both clears
 * the stored tokens and raises a flag the navigation host reacts to. The call manager's call flow
 * drives a floating badge, a full call screen and a one-second duration timer, with call actions
 * sent back to the manager. A one-time update check fills a dialog that any button or dismissal
 * closes.
 */
package de.quaririx.app

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.remote.interceptors.SessionExpiredInterceptor
import de.quaririx.app.ui.navigation.AppNavHost
import de.quaririx.app.ui.screens.call.CallIndicator
import de.quaririx.app.ui.screens.call.CallManager
import de.quaririx.app.ui.screens.call.CallScreen
import de.quaririx.app.ui.screens.call.CallState
import de.quaririx.app.ui.screens.call.CallType
import de.quaririx.app.ui.screens.call.callLabel
import de.quaririx.app.ui.theme.WaveBluTheme
import de.quaririx.app.update.AppUpdateInfo
import de.quaririx.app.update.UpdateChecker
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var callManager: CallManager
    @Inject lateinit var sessionExpiredInterceptor: SessionExpiredInterceptor
    @Inject lateinit var tokenStore: TokenStore

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills the injected fields during this call, so the fields are only used after it.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Watch forced logouts and drop the stored tokens.
        lifecycleScope.launch {
            // Runs on the activity lifecycle rather than in composition, so tokens are cleared
            // even while no composition is running; collection lasts until the activity is
            // destroyed.
            sessionExpiredInterceptor.sessionExpired.collect {
                tokenStore.clear()
            }
        }

        setContent {
            // Recomputed when the window size changes, letting the navigation host pick a layout
            // for the current width.
            val windowSizeClass = calculateWindowSizeClass(this)
            // Null means no update dialog is shown.
            var updateInfo by remember { mutableStateOf<AppUpdateInfo?>(null) }
            var forceLogin by remember { mutableStateOf(false) }
            // Every new value from the call manager recomposes the badge and call screen below.
            val activeCall by callManager.call.collectAsState()
            var showFullCallScreen by remember { mutableStateOf(false) }
            // Auto-open full screen when a call appears.
            LaunchedEffect(activeCall?.state) {
                if (activeCall != null) showFullCallScreen = true
            }
            // Let the call manager take over once the call is accepted.
            LaunchedEffect(activeCall?.state) {
                if (activeCall?.state is CallState.Accepted) callManager.onAccepted()
            }
            // The call timer: one tick a second while the call is active.
            LaunchedEffect(activeCall?.state) {
                // The condition rereads the current call on each pass; any state change also
                // cancels and restarts this effect, so ticks stop once the call leaves ACTIVE, and
                // the first tick comes one full second after entering it.
                while (activeCall?.state == CallState.ACTIVE) {
                    delay(1000)
                    callManager.tickDuration()
                }
            }

            // Keyed on Unit, so this second collector of the same expiry flow starts once for the
            // composition's lifetime.
            LaunchedEffect(Unit) {
                sessionExpiredInterceptor.sessionExpired.collect { forceLogin = true }
            }

            LaunchedEffect(Unit) {
                // Runs once per composition; a null result keeps the dialog hidden.
                val info = UpdateChecker(this@MainActivity).check()
                if (info != null) updateInfo = info
            }

            WaveBluTheme {
                Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                    // The host reports back through onForceLoginHandled, which lowers the flag so a
                    // later expiry can raise it again.
                    AppNavHost(
                        windowSizeClass = windowSizeClass,
                        forceLogin = forceLogin,
                        onForceLoginHandled = { forceLogin = false },
                        callManager = callManager,
                    )
                    // Floating badge while a call runs and the full screen is hidden.
                    if (activeCall != null && activeCall!!.state !is CallState.Ended && !showFullCallScreen) {
                        // Shown only for a call that exists, has not ended and whose full screen
                        // is hidden.
                        CallIndicator(
                            label = callLabel(activeCall!!.state),
                            onClick = { showFullCallScreen = true },
                            modifier = Modifier.align(Alignment.TopEnd).padding(end = 16.dp, top = 48.dp),
                        )
                    }
                    // Full in-call UI.
                    if (showFullCallScreen) {
                        // Back hides the call screen; the floating badge then leads back to it.
                        BackHandler(enabled = activeCall != null) { showFullCallScreen = false }
                        // Read once into a local so every argument below sees the same call; with
                        // no call the screen gets a null state, an empty name, VOICE and zero
                        // seconds, and back is not intercepted.
                        val call = activeCall
                        // Decline and hang-up both hide the screen at once without waiting for the
                        // launched end-call coroutine to finish.
                        CallScreen(
                            state = call?.state,
                            partnerName = call?.partnerName.orEmpty(),
                            callType = call?.callType ?: CallType.VOICE,
                            duration = call?.durationSecs ?: 0L,
                            onAccept = { lifecycleScope.launch { callManager.onAccepted() } },
                            onDecline = {
                                lifecycleScope.launch { callManager.endCall() }
                                showFullCallScreen = false
                            },
                            onHangUp = {
                                lifecycleScope.launch { callManager.endCall() }
                                showFullCallScreen = false
                            },
                        )
                    }
                }
                // Copied to a local so the null check can smart-cast the delegated state.
                val info = updateInfo
                if (info != null) {
                    // Every exit path clears the info, and since the check does not rerun, the
                    // dialog stays closed for the rest of the composition.
                    AlertDialog(
                        onDismissRequest = { updateInfo = null },
                        title = { Text(stringResource(R.string.update_available, info.versionName)) },
                        text = {
                            Text(
                                info.notes.ifBlank { stringResource(R.string.update_prompt) },
                            )
                        },
                        confirmButton = {
                            TextButton(onClick = { updateInfo = null }) {
                                // This button clears the info in the same way as dismissal and
                                // cancel.
                                Text(stringResource(R.string.update_install))
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { updateInfo = null }) {
                                // Cancel clears the info just as the confirm button does.
                                Text(stringResource(R.string.cancel))
                            }
                        },
                    )
                }
            }
        }
    }
}
