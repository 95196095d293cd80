/*
 * Draws the toggle icon for the chat input's emoji panel, reading the shared `showEmojis` state so
 * the icon recomposes whenever that flag flips.
 */
package de.quaririx.app.ui.screens.chats

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.KeyboardAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.quaririx.app.ui.theme.BwText2
import de.quaririx.app.ui.theme.WbNeonBlue

class ChatInputEmojiIcon(
    private val showEmojis: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    Icon(
        imageVector = if (showEmojis.value) Icons.Default.KeyboardAlt else Icons.Default.EmojiEmotions,
        null,
        tint = if (showEmojis.value) WbNeonBlue else BwText2)
  }
}
