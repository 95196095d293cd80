/*
 * Composes the upload form. The image, title and description are kept in remembered local state,
 * while progress, error, success and the resulting URL come from UploadViewModel's state flow.
 * Tapping the image area opens the system content picker for any image type. The chosen Uri is
 * previewed with Coil and enables the upload button, which passes the context, the Uri and both
 * texts to uploadFile. While isUploading is true, the picker and the button are disabled and a
 * progress bar is shown. Once success is set, the upload button gives way to "Fertig", which
 * resets the view model and then calls onUploadComplete.
 */
package de.quaririx.app.ui.screens.upload

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import de.quaririx.app.ui.components.WBBackground
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Pick an image, give it a title and a description, upload it. After a successful upload the URL
 * is shown and "Fertig" leaves the screen.
 */
@Composable
fun UploadScreen(
    onBack: () -> Unit,
    onUploadComplete: () -> Unit,
    viewModel: UploadViewModel = hiltViewModel()
) {
    // Unwrapped with by, so state is the current snapshot, and each recomposition reads the latest
    // progress, error and success values.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // The form values live only in remember, so they survive recomposition but not leaving the
    // screen; they reach the view model only as arguments to uploadFile.
    var imageUri by remember { mutableStateOf<Uri?>(null) }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // A cancelled pick returns null and keeps the image chosen before.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) imageUri = uri
    }
    // Both text fields share one colour set, with the accent colour marking whichever field has
    // focus.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = bwText,
        unfocusedTextColor = bwText,
        focusedBorderColor = bwAccent,
        unfocusedBorderColor = bwCard,
        focusedLabelColor = bwAccent,
        unfocusedLabelColor = bwText2
    )

    WBBackground {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = bwText)
                }
                Text("Hochladen", color = bwText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Image picker
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(bwCard)
                        .border(1.dp, bwAccent.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                        .clickable(enabled = !state.isUploading) { pickImage.launch("image/*") },
                    contentAlignment = Alignment.Center
                ) {
                    // Copying the delegated var into a local val lets Kotlin smart-cast it to
                    // non-null inside the branch; a property delegated with by cannot be
                    // smart-cast.
                    val uri = imageUri
                    if (uri != null) {
                        // Crop fills the whole 220 dp box and cuts off the parts of the image that
                        // do not fit its aspect ratio.
                        AsyncImage(model = uri, contentDescription = "Gewähltes Bild", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(48.dp), tint = bwAccent)
                            Spacer(Modifier.height(8.dp))
                            Text("Bild auswählen", color = bwText2, fontSize = 15.sp)
                        }
                    }
                }

                // The title is kept to one line; the description below starts at three lines and
                // grows as text is added.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Titel") },
                    singleLine = true,
                    colors = fieldColors,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Beschreibung") },
                    minLines = 3,
                    colors = fieldColors,
                    modifier = Modifier.fillMaxWidth()
                )

                // Progress arrives on a 0 to 100 scale and is divided by 100 for the indicator's 0
                // to 1 range, e.g. 45 becomes 0.45; the lambda reads the value each time it is
                // drawn.
                if (state.isUploading) {
                    LinearProgressIndicator(
                        progress = { state.progress / 100f },
                        color = bwAccent,
                        trackColor = bwCard,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // An error message is shown below the fields whenever the state carries one,
                // whatever the other flags say.
                state.error?.let { Text(it, color = bwDanger, fontSize = 14.sp) }

                // While success is set the upload button is not composed, so the finished upload
                // cannot be started again from this screen.
                if (state.success) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.CheckCircle, contentDescription = null, tint = bwSuccess, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("Hochgeladen", color = bwSuccess, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // A null URL is shown as an empty line rather than hiding the line.
                    Text(state.uploadedUrl ?: "", color = bwText2, fontSize = 13.sp)
                    // Fertig calls resetState and then onUploadComplete; the local image, title
                    // and description are not cleared here.
                    Button(
                        onClick = { viewModel.resetState(); onUploadComplete() },
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                        modifier = Modifier.fillMaxWidth().height(50.dp)
                    ) {
                        Text("Fertig", color = bwBackground, fontWeight = FontWeight.Bold)
                    }
                } else {
                    // The enabled flag already requires an image, and the let turns a click into a
                    // no-op if imageUri is null anyway.
                    Button(
                        onClick = { imageUri?.let { viewModel.uploadFile(context, it, title, description) } },
                        enabled = imageUri != null && !state.isUploading,
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                        modifier = Modifier.fillMaxWidth().height(50.dp)
                    ) {
                        // While uploading, the disabled button shows a small spinner in place of
                        // its label.
                        if (state.isUploading) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = bwBackground, strokeWidth = 2.dp)
                        } else {
                            Text("Hochladen", color = bwBackground, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // The bottom spacer keeps the last button away from the end of the scrolled
                // content.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
