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

/**
 * Three read-only user rows separated by thin dividers; every row shows "..." until a user is
 * present.
 */
internal class ProfileInfoSection(
    private val uiState: State<ProfileUiState>,
    private val viewModel: ProfileViewModel
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        val icon = Icons.Default.Person
        val color = bwAccent
        // Reading uiState.value inside the composable subscribes it, so the rows update once
        // the user is loaded.
        val user = uiState.value.user
        val username = user?.username ?: "..."
        ProfileInfoRow(icon, color, "Benutzername", username)

        val color1 = bwSurface
        HorizontalDivider(
            thickness = 0.5.dp,
            color = color1
        )

        val email = Icons.Default.Email
        val color2 = bwFunken
        val user2 = uiState.value.user
        val email2 = user2?.email ?: "..."
        ProfileInfoRow(email, color2, "E-Mail", email2)

        val color3 = bwSurface
        HorizontalDivider(
            thickness = 0.5.dp,
            color = color3
        )

        val star = Icons.Default.Star
        val color4 = bwGold
        val user3 = uiState.value.user
        // getRoleLabel is only called with a non-null user; without one the row falls back to the
        // placeholder.
        val roleLabel = user3?.let { viewModel.getRoleLabel(it) } ?: "..."
        ProfileInfoRow(star, color4, "Rolle", roleLabel)
    }
}
