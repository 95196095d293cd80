/*
 * Each name equals its Color.kt source, so palette changes carry over.
 */
package de.quaririx.app.ui.theme

// Wb* names of the palette in Color.kt.
val WbNeonBlue = bwAccent
val WbTextSecondary = bwText2
val WbTextTertiary = bwMuted
