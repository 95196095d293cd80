/*
 * Each name equals its Color.kt source, so palette changes carry over here.
 */
package de.quaririx.app.ui.theme

// wb* names of the palette in Color.kt (a file of their own: wbX and WbX would share a JVM getter).
val wbNeonBlue = bwAccent
val wbTextPrimary = bwText
val wbTextSecondary = bwText2
val wbTextTertiary = bwMuted
