/*
 * Immutable auth screen state; defaults mean not loading, no error, no current user.
 */
package de.quaririx.app.ui.screens.auth

import de.quaririx.app.data.model.User

data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val currentUser: User? = null
)
