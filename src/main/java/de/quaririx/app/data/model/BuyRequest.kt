/*
 * Request body that names the item to buy by its slug.
 */
package de.quaririx.app.data.model

data class BuyRequest(
    val slug: String
)
