/*
 * Renders one tappable entry of a lazy quick-emoji row, picking its emoji from `quickEmojis` by
 * the item index and feeding the extended text back through `onTextChange`.
 */
package de.quaririx.app.ui.screens.chats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

class EmojiQuickItem(
    private val onTextChange: (String) -> Unit,
    private val text: String,
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    // An index outside `quickEmojis` throws here, so the list's item count must match that list's
    // size.
    val emoji = quickEmojis[index]
    // Tapping an emoji appends it to the current input text
    val onClick =
        remember(onTextChange, text, index) { { onTextChange(text + quickEmojis[index]) } }
    Text(text = emoji, modifier = Modifier.clickable(onClick = onClick), fontSize = 24.sp)
  }
}
