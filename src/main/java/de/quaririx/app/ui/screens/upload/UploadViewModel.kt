/*
 * Reads a user-picked content Uri fully into memory and sends it, with a title and description, as
 * a multipart upload through StreamApiService. Each stage is published as a new immutable
 * UploadUiState on the state flow. uploadFile runs in viewModelScope and moves progress from 0 to
 * 50 once the bytes are read, then to 100 when the server replies. Any thrown exception, including
 * a non-success HTTP code, ends in an error state with isUploading false. resetState restores the
 * defaults so the next upload starts clean.
 */
package de.quaririx.app.ui.screens.upload

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quaririx.app.data.remote.StreamApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class UploadViewModel @Inject constructor(
    private val api: StreamApiService
) : ViewModel() {

    private val _state = MutableStateFlow(UploadUiState())
    val state: StateFlow<UploadUiState> = _state.asStateFlow()

    fun uploadFile(context: Context, uri: Uri, title: String, description: String) {
        viewModelScope.launch {
            // Clears an earlier error, but success and uploadedUrl from a previous run stay set
            // until resetState is called.
            _state.update { it.copy(isUploading = true, progress = 0, error = null) }
            try {
                val contentResolver = context.contentResolver
                // Falls back to image/jpeg when the resolver reports no type, and this also
                // decides the extension of the part's file name.
                val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
                val inputStream = contentResolver.openInputStream(uri)
                    ?: throw Exception("Datei konnte nicht geöffnet werden")
                // use closes the stream even when reading throws, and the whole file is held in
                // memory as one array.
                val bytes = inputStream.use { it.readBytes() }

                _state.update { it.copy(progress = 50) }

                val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
                // File extension is taken from the MIME subtype, e.g. "image/png" -> "upload.png"
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "upload.${mimeType.split("/").lastOrNull() ?: "jpg"}",
                    requestBody
                )
                val response = api.uploadImage(
                    part,
                    MultipartBody.Part.createFormData("title", title),
                    MultipartBody.Part.createFormData("description", description)
                )
                _state.update { it.copy(progress = 100) }
                if (response.isSuccessful) {
                    // A successful response with a null body yields an empty uploadedUrl.
                    _state.update { it.copy(isUploading = false, success = true, uploadedUrl = response.body()?.url ?: "") }
                } else {
                    throw Exception("Upload fehlgeschlagen: ${response.code()}")
                }
            } catch (e: Exception) {
                _state.update { it.copy(isUploading = false, error = e.message) }
            }
        }
    }

    fun resetState() {
        _state.update { UploadUiState() }
    }
}
