/*
 * Renders three labelled rows for the profile's user (username, e-mail and role) with thin
 * dividers between them. The rows come from the shared ProfileUiState held in Compose State. While
 * the user is still null, each row falls back to the "..." placeholder instead of real data.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwFunken
import de.quaririx.app.ui.theme.bwGold
import de.quaririx.app.ui.theme.bwSurface

internal class ProfileInfoSection(
    private val uiState: State<ProfileUiState>,
    private val viewModel: ProfileViewModel
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        // Reading uiState.value inside the composable subscribes it, so the rows update once
        // the user is loaded.
        ProfileInfoRow(Icons.Default.Person, bwAccent, "Benutzername", uiState.value.user?.username ?: "...")

        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        ProfileInfoRow(Icons.Default.Email, bwFunken, "E-Mail", uiState.value.user?.email ?: "...")

        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        // The role text comes from the view model's getRoleLabel, which is called only when a user
        // is present; the let keeps a null user on the "..." placeholder rather than passing null
        // in.
        ProfileInfoRow(Icons.Default.Star, bwGold, "Rolle", uiState.value.user?.let { viewModel.getRoleLabel(it) } ?: "...")
    }
}
