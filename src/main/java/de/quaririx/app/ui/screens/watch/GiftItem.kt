/*
 * Gift entry holding a string id, an icon, a display name and an integer price.
 */
package de.quaririx.app.ui.screens.watch

data class GiftItem(val id: String, val icon: String, val name: String, val price: Int)
