package de.quaririx.app.ui.screens.host

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.streaming.StreamSession
import javax.inject.Inject

/**
 * Hands the host screen the app-wide stream session; the session outlives this view model, so a
 * live stream keeps running while the screen is rebuilt.
 */
@HiltViewModel
class HostStreamViewModel @Inject constructor(
    val streamSession: StreamSession
) : ViewModel()
