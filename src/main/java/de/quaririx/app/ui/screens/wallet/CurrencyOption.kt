/*
 * Pairs a display label and key with a Compose color.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.ui.graphics.Color

data class CurrencyOption(val label: String, val key: String, val color: Color)
