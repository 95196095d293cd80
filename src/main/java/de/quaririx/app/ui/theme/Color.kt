/*
 * Defines the app's colors as top-level Compose Color values in ARGB hex. Theme.kt builds its
 * Material scheme from them and screens use them directly; the last three names reuse earlier
 * roles.
 */
package de.quaririx.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette. Other spellings of the same roles (Bw*, Wb*, wb*) point at these values.
val bwBackground = Color(0xFF0B0F1A)
val bwSurface = Color(0xFF151B2C)
val bwCard = Color(0xFF1E2640)
val bwAccent = Color(0xFF00C8FF)
val bwText = Color(0xFFF2F4FA)
val bwText2 = Color(0xFFA9B1C9)
val bwMuted = Color(0xFF6C7491)
val bwDanger = Color(0xFFFF4D6A)
val bwSuccess = Color(0xFF2ED47A)
val bwWarning = Color(0xFFFFB020)
val bwGold = Color(0xFFFFD54A)
val bwCredits = Color(0xFF4D8DFF)
val bwFunken = Color(0xFFFF8A3D)
val bwRunen = Color(0xFFB07CFF)

val bwOnSurface = bwText
val bwVariant = bwText2
val bwRed = bwDanger
