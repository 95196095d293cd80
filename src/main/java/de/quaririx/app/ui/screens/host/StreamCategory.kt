/*
 * Plain value holding an id, label and icon string for a stream category.
 */
package de.quaririx.app.ui.screens.host

data class StreamCategory(val id: String, val label: String, val icon: String)
