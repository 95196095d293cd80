/*
 * Shows a modal bottom sheet for the Jugendschutz request and picks one of four views from the
 * caller's status and a local submitted flag. The caller supplies the status and two callbacks.
 * The sheet keeps the three text fields, the picked document URI and the flag in its own
 * remembered state. An image is chosen through the system content picker, and its result lands in
 * documentUri, which enables the send button once every field is filled. Sending hands the URI to
 * onSubmit and switches the sheet to its confirmation view, while closing is left to onDismiss.
 */
package de.quaririx.app.ui.screens.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.ParentalStatus
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import de.quaririx.app.ui.theme.bwWarning

/**
 * Renders the request sheet for the given status. A tap on the enabled send button hands the
 * picked document URI to onSubmit. onDismiss is called when the user swipes the sheet away or taps
 * outside it, so the caller has to stop composing this sheet for it to disappear.
 */
@Composable
fun ParentalControlSheet(
    status: ParentalStatus,
    onDismiss: () -> Unit,
    onSubmit: (Uri) -> Unit
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-expanded
    // stop between hidden and open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Form fields start empty and live in plain remember, so typed text is dropped when the sheet
    // leaves composition or the activity is recreated; nothing here preloads them from status.
    var parentName by remember { mutableStateOf("") }
    var parentEmail by remember { mutableStateOf("") }
    var birthdate by remember { mutableStateOf("") }
    // Null until an image is picked, and set back to null if the picker is cancelled, because the
    // callback stores whatever URI it receives.
    var documentUri by remember { mutableStateOf<Uri?>(null) }
    // Local confirmation flag, set when the request is sent. Setting it switches the sheet to the
    // "Antrag eingereicht" view, but it is held in plain remember, so it resets to false whenever
    // the sheet leaves composition.
    var submitted by remember { mutableStateOf(false) }

    val imagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        documentUri = uri
    }

    // The drag handle lets the user pull the sheet down, which, like tapping outside it, ends in
    // onDismiss rather than in any local state change.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = bwBackground,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // Every view below is centred horizontally, and the 40dp bottom padding keeps the last
        // element clear of the sheet's lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Branches are checked in order, so the caller's status outranks the local flag:
            // approved wins over pending, and either wins over submitted. Example: after sending,
            // submitted is true, but once the caller passes a status with isPending true, the
            // pending view replaces the confirmation. Only with all three false does the form
            // appear.
            when {
                status.isApproved -> {
                    // Status: Approved
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = bwSuccess,
                        modifier = Modifier.size(64.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        "Jugendschutz genehmigt",
                        color = bwSuccess,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "Dein Antrag wurde genehmigt. Du hast vollen Zugriff.",
                        color = bwText2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                    // The approval date line appears only when approvedAt is non-null, and its
                    // value is interpolated as it comes, with no formatting applied here.
                    status.approvedAt?.let { date ->
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            "Genehmigt am: $date",
                            color = bwText2,
                            fontSize = 12.sp
                        )
                    }
                }
                // Reached only when isApproved is false. It shows a waiting message with no
                // controls, so the form is not offered while a request is pending.
                status.isPending -> {
                    // Status: Pending
                    Icon(
                        Icons.Default.HourglassTop,
                        contentDescription = null,
                        tint = bwWarning,
                        modifier = Modifier.size(64.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        "Antrag in Bearbeitung",
                        color = bwWarning,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "Dein Antrag wird derzeit geprueft. Du wirst benachrichtigt, sobald er bearbeitet wurde.",
                        color = bwText2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // Shown after a send until status reports pending or approved, or until the sheet
                // is composed afresh and submitted starts out false again.
                submitted -> {
                    // After submission
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = bwSuccess,
                        modifier = Modifier.size(64.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        "Antrag eingereicht!",
                        color = bwSuccess,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "Dein Antrag wurde erfolgreich eingereicht und wird in Kuerze geprueft.",
                        color = bwText2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
                else -> {
                    // Status: None / form
                    Icon(
                        Icons.Default.Shield,
                        contentDescription = null,
                        tint = bwAccent,
                        modifier = Modifier.size(48.dp)
                    )
                    // The form branch covers every combination where status is neither approved
                    // nor pending and nothing has been sent from this composition.
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "Um alle Inhalte freizuschalten, reiche bitte einen Jugendschutz-Antrag ein.",
                        color = bwText2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(24.dp))

                    // Birthdate is free text. The only check applied to it is the isNotBlank test
                    // on the send button, so any wording with a non-whitespace character is
                    // accepted.
                    OutlinedTextField(
                        value = birthdate,
                        onValueChange = { birthdate = it },
                        label = { Text("Geburtsdatum") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            unfocusedTextColor = bwText,
                            focusedTextColor = bwText,
                            unfocusedBorderColor = bwSurface,
                            focusedBorderColor = bwAccent,
                            cursorColor = bwAccent,
                            focusedLabelColor = bwAccent,
                            unfocusedLabelColor = bwText2
                        )
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // Styled like the birthdate field. The name is only required to contain a
                    // non-whitespace character.
                    OutlinedTextField(
                        value = parentName,
                        onValueChange = { parentName = it },
                        label = { Text("Name des Erziehungsberechtigten") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            unfocusedTextColor = bwText,
                            focusedTextColor = bwText,
                            unfocusedBorderColor = bwSurface,
                            focusedBorderColor = bwAccent,
                            cursorColor = bwAccent,
                            focusedLabelColor = bwAccent,
                            unfocusedLabelColor = bwText2
                        )
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // The address is not format-checked: "x" passes just as a full address does,
                    // because the send button only tests isNotBlank.
                    OutlinedTextField(
                        value = parentEmail,
                        onValueChange = { parentEmail = it },
                        label = { Text("E-Mail des Erziehungsberechtigten") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            unfocusedTextColor = bwText,
                            focusedTextColor = bwText,
                            unfocusedBorderColor = bwSurface,
                            focusedBorderColor = bwAccent,
                            cursorColor = bwAccent,
                            focusedLabelColor = bwAccent,
                            unfocusedLabelColor = bwText2
                        )
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // Document upload
                    OutlinedButton(
                        onClick = { imagePicker.launch("image/*") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = bwAccent
                        )
                    ) {
                        Icon(Icons.Default.Upload, contentDescription = null, modifier = Modifier.size(20.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        // The label switches as soon as documentUri is non-null and gives the only
                        // visible sign that a pick succeeded; the file name itself is not shown.
                        Text(
                            if (documentUri != null) "Dokument ausgewaehlt" else "Dokument hochladen",
                            fontWeight = FontWeight.Medium
                        )
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // All four inputs must be present for the button to enable. Example: name "A",
                    // email "b", birthdate "1.1.2010" and no document leaves it disabled. Picking
                    // an image enables it, and a later cancelled pick disables it again because
                    // documentUri returns to null. Within one click, onSubmit receives the URI
                    // before submitted is set, so the caller hears of the request before the view
                    // switches.
                    Button(
                        // The request carries only the document image; the fields are not sent.
                        onClick = { documentUri?.let(onSubmit); submitted = true },
                        enabled = birthdate.isNotBlank() && parentName.isNotBlank() && parentEmail.isNotBlank() && documentUri != null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = bwAccent,
                            contentColor = bwText,
                            disabledContainerColor = bwSurface,
                            disabledContentColor = bwText2
                        )
                    ) {
                        // Label only; the click handler above does the work.
                        Text("Antrag absenden")
                    }
                }
            }
        }
    }
}
