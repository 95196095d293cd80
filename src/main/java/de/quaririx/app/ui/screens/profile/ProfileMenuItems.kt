/*
 * Builds the profile settings menu: rows for two-factor authentication, notifications, parental
 * controls, gaming profiles and legal information, separated by thin dividers. Every row reads the
 * current ProfileUiState through the state getter, so status labels and colours follow the latest
 * values. A tap only hands the matching ProfileSheet to the view model's showSheet. A
 * gaming-profile preview is inserted only when profiles exist.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText2
import de.quaririx.app.ui.theme.bwWarning

internal class ProfileMenuItems(
    private val viewModel: ProfileViewModel,
    private val uiState: State<ProfileUiState>
) {

    // Read freshly on every access, like the delegated state property
    private val state: ProfileUiState
        get() = uiState.value

    @Composable
    fun invoke(scope: ColumnScope) {
        // Status text and colour both follow twoFAEnabled: true gives "Aktiv" in the success
        // colour, false gives "Inaktiv" in the secondary text colour.
        ProfileMenuRow(
            Icons.Default.Lock, bwRunen,
            "2-Faktor-Authentifizierung",
            statusValue = if (state.twoFAEnabled) "Aktiv" else "Inaktiv",
            statusColor = if (state.twoFAEnabled) bwSuccess else bwText2,
            onClick = { viewModel.showSheet(ProfileSheet.TWO_FA) }
        )
        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        ProfileMenuRow(
            Icons.Default.Notifications, bwWarning,
            "Benachrichtigungen",
            onClick = { viewModel.showSheet(ProfileSheet.NOTIFICATIONS) }
        )
        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        // Approved is checked before pending, so if both flags were true the row would show
        // "Genehmigt". With neither flag set, the status is empty and uses the secondary text
        // colour.
        ProfileMenuRow(
            Icons.Default.Shield, bwSuccess,
            "Jugendschutz",
            statusValue = when {
                state.parentalStatus.isApproved -> "Genehmigt"
                state.parentalStatus.isPending -> "Ausstehend"
                else -> ""
            },
            statusColor = when {
                state.parentalStatus.isApproved -> bwSuccess
                state.parentalStatus.isPending -> bwWarning
                else -> bwText2
            },
            onClick = { viewModel.showSheet(ProfileSheet.PARENTAL) }
        )
        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        // The preview appears only when at least one gaming profile exists, padded by 4 dp spacers
        // on both sides, and opens the same GAMING sheet as the row below it.
        if (state.gameProfiles.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            GamingProfilePreview(
                profiles = state.gameProfiles,
                onClick = { viewModel.showSheet(ProfileSheet.GAMING) }
            )
            Spacer(Modifier.height(4.dp))
        }
        // The label depends on the profile count: an empty list invites the user to set profiles
        // up, while three profiles give "Gaming-Profile (3)".
        ProfileMenuRow(
            Icons.Default.SportsEsports, bwAccent,
            if (state.gameProfiles.isEmpty()) "Gaming-Profile einrichten"
            else "Gaming-Profile (${state.gameProfiles.size})",
            onClick = { viewModel.showSheet(ProfileSheet.GAMING) }
        )
        HorizontalDivider(
            thickness = 0.5.dp,
            color = bwSurface
        )

        // Like the notifications row, the legal row passes no status value.
        ProfileMenuRow(
            Icons.Default.Description, bwText2,
            "Rechtliches",
            onClick = { viewModel.showSheet(ProfileSheet.LEGAL) }
        )
    }
}
