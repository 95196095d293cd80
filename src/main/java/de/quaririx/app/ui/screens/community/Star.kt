package de.quaririx.app.ui.screens.community

/**
 * One star's values. Data-class equality and copy cover position, size and alpha.
 */
private data class Star(val x: Float, val y: Float, val size: Float, val alpha: Float)
