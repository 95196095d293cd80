package de.quaririx.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/**
 * Emoji icon for a known category (matched case-insensitively);
 * renders nothing for any other category.
 */
@Composable
fun CategoryIcon(category: String, modifier: Modifier = Modifier) {
    // lowercase() uses the root locale, so "BATTLE" matches too. With no else branch, unknown
    // categories emit nothing and take no space.
    when (category.lowercase()) {
        "battle"  -> Text("\u2694\ufe0f", modifier = modifier, fontSize = 14.sp)
        "fsk18"   -> Text("\ud83d\udd1e", modifier = modifier, fontSize = 14.sp)
        "sport"   -> Text("\u26bd", modifier = modifier, fontSize = 14.sp)
        "cooking" -> Text("\ud83c\udf73", modifier = modifier, fontSize = 14.sp)
    }
}
