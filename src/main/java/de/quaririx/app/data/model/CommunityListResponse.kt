/*
 * Wraps a community list response; a missing list defaults to empty.
 */
package de.quaririx.app.data.model

data class CommunityListResponse(val communities: List<Community> = emptyList())
