/*
 * Shows either a small progress spinner or the send icon, depending on the `isSending` flag fixed
 * at construction, so a new instance is needed to switch states.
 */
package de.quaririx.app.ui.screens.chats

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.BwAccent

class SendOrProgressIcon(
    private val isSending: Boolean,
) {
  @Composable
  operator fun invoke() {
    if (isSending) {
      // At 20dp the spinner stays close to the icon's default 24dp size, so the button does not
      // visibly jump when sending starts.
      CircularProgressIndicator(
          modifier = Modifier.size(20.dp), color = BwAccent, strokeWidth = 2.dp)
    } else {
      // "Senden" is the accessibility label for the send action.
      Icon(Icons.Default.Send, contentDescription = "Senden", tint = BwAccent)
    }
  }
}
