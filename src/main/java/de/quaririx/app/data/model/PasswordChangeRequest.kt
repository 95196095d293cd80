/*
 * Carries the current and new password for a password change.
 */
package de.quaririx.app.data.model

data class PasswordChangeRequest(
    val currentPassword: String,
    val newPassword: String,
)
