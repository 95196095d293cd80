/*
 * Each name holds the same Color value as its lowercase source, so a palette change made in
 * Color.kt reaches these names without edits here.
 */
package de.quaririx.app.ui.theme

// Capitalised names of the palette in Color.kt (a file of their own: BwX and bwX would share a JVM getter).
val BwBackground = bwBackground
val BwSurface = bwSurface
val BwCard = bwCard
val BwAccent = bwAccent
val BwText = bwText
val BwText2 = bwText2
val BwMuted = bwMuted
val BwDanger = bwDanger
val BwSuccess = bwSuccess
val BwWarning = bwWarning
