/*
 * Picks the 18 dp eye icon for a password visibility toggle: the crossed-out eye while the
 * password is shown, the open eye while it is hidden.
 */
package de.quaririx.app.ui.screens.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.wbTextTertiary

@Composable
internal fun PasswordVisibilityIcon(showPassword: Boolean) {
    // contentDescription is null, so screen readers announce nothing for the icon itself.
    Icon(
        imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = wbTextTertiary
    )
}
