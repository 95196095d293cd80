/*
 * Combines the summary totals, the recent streams and a follower count.
 */
package de.quaririx.app.data.model

data class AnalyticsSummaryResponse(
    val summary: AnalyticsSummary,
    val recent: List<RecentStream>,
    val followers: Int = 0
)
