/*
 * Holds the upload screen's busy flag, progress percent, outcome, error message and resulting URL.
 */
package de.quaririx.app.ui.screens.upload

data class UploadUiState(
    val isUploading: Boolean = false,
    val progress: Int = 0,
    val success: Boolean = false,
    val error: String? = null,
    val uploadedUrl: String? = null
)
