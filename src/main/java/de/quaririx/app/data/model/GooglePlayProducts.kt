/*
 * Fixed product identifiers for four credit packs and two premium subscription periods, collected
 * into one list.
 */
package de.quaririx.app.data.model

object GooglePlayProducts {
    const val CREDITS_500   = "de.quaririx.android.credits.500"
    const val CREDITS_1500  = "de.quaririx.android.credits.1500"
    const val CREDITS_5000  = "de.quaririx.android.credits.5000"
    const val CREDITS_15000 = "de.quaririx.android.credits.15000"
    const val PREMIUM_MONTHLY = "de.quaririx.android.premium.monthly"
    const val PREMIUM_YEARLY  = "de.quaririx.android.premium.yearly"

    /**
     * A new constant is left out of this list unless it is added here too.
     */
    val all = listOf(CREDITS_500, CREDITS_1500, CREDITS_5000, CREDITS_15000, PREMIUM_MONTHLY, PREMIUM_YEARLY)
}
