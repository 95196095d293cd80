/*
 * Draws the login form and relays the user's input to AuthViewModel, which owns the loading flag,
 * the error text, the session check and both login paths. Field values live in saveable state here
 * and reach the view model only on submit. uiState drives the error card and disables every
 * control while isLoading is true. Success comes back as an AuthEvent on viewModel.events, which
 * handleAuthEvent turns into onLoginSuccess. AuthErrorCard is shared with the register screen.
 */
package de.quaririx.app.ui.screens.auth

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Login with username and password. On entry it tries to restore a stored session; with saved
 * credentials it offers the biometric login. onLoginSuccess runs once the view model reports
 * NavigateToMain.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onRegisterClick: () -> Unit,
    onGuestClick: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every new uiState, starting from the value the
    // StateFlow currently holds.
    val uiState by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    // A safe cast, so this is null when the context is not a FragmentActivity, and the biometric
    // button below then stays hidden.
    val activity = LocalContext.current as? FragmentActivity
    // Prefilled with the view model's last user name, or empty when there is none.
    // rememberSaveable keeps typed text across configuration changes, so the prefill only takes
    // effect when no saved value exists.
    var username by rememberSaveable { mutableStateOf(viewModel.lastUsername ?: "") }
    // Always starts empty; no stored password is ever placed in the field.
    var password by rememberSaveable { mutableStateOf("") }
    var showPassword by rememberSaveable { mutableStateOf(false) }
    // Off by default; it is read only at submit time, as the third argument to login.
    var saveCredentials by rememberSaveable { mutableStateOf(false) }

    // The collector starts first, so the event of the session check below is not missed.
    LaunchedEffect(Unit) {
        // collect suspends for as long as the screen is composed and is cancelled when LoginScreen
        // leaves composition, so any event emitted after that is not handled here.
        viewModel.events.collect { event -> handleAuthEvent(event, onLoginSuccess) }
    }
    // Keyed on Unit, so the check runs once each time the screen enters composition and not on
    // recomposition; its outcome arrives through the collector above.
    LaunchedEffect(Unit) { viewModel.checkExistingSession() }

    // Only the focused border, the focused label and the cursor take the accent colour; every
    // other colour keeps the Material default.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = bwAccent,
        focusedLabelColor = bwAccent,
        cursorColor = bwAccent
    )
    // Shared by the button and the keyboard Done action. It first drops focus from the fields,
    // then passes the values exactly as typed, with no trimming or checks here.
    val submit = {
        focusManager.clearFocus()
        viewModel.login(username, password, saveCredentials)
    }

    // The Box centres the column while it fits on screen; once the content is taller, the column
    // scrolls instead.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bwBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp, vertical = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(Icons.Default.Waves, contentDescription = null, modifier = Modifier.size(56.dp), tint = bwAccent)
            Text(
                text = "QuariRix",
                style = MaterialTheme.typography.headlineMedium,
                color = bwText,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Melde dich mit deinem Konto an.",
                style = MaterialTheme.typography.bodyMedium,
                color = bwText2,
                textAlign = TextAlign.Center
            )

            // Shown only while error is non-null. Editing either field calls clearError.
            uiState.error?.let { AuthErrorCard(it) }

            // Like every control here, this field is disabled while isLoading is true, so the
            // values cannot change during a running request.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it; viewModel.clearError() },
                label = { Text("Benutzername") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // The trailing icon switches between masked and plain text, and Done on the keyboard
            // submits just like the button does.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; viewModel.clearError() },
                label = { Text("Passwort") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { showPassword = !showPassword }) { PasswordVisibilityIcon(showPassword) }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // The checkbox only changes local state, so toggling it sends nothing until the next
            // submit.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = saveCredentials,
                    onCheckedChange = { saveCredentials = it },
                    colors = CheckboxDefaults.colors(checkedColor = bwAccent)
                )
                Text("Anmeldedaten für Biometrie speichern", color = bwText2, style = MaterialTheme.typography.bodySmall)
            }

            // While loading, the label is replaced by a 20 dp spinner and the button is disabled,
            // which blocks a second login.
            Button(
                onClick = submit,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                enabled = !uiState.isLoading
            ) {
                if (uiState.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = bwText, strokeWidth = 2.dp)
                } else {
                    Text("Anmelden")
                }
            }

            // Only with a saved password and user name; the prompt needs the FragmentActivity.
            if (viewModel.hasSavedCredentials && activity != null) {
                // Receives the activity captured above for the biometric prompt, and is disabled
                // during loading like the other controls.
                OutlinedButton(
                    onClick = { viewModel.launchBiometricLogin(activity) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !uiState.isLoading
                ) {
                    Icon(Icons.Default.Fingerprint, contentDescription = null, tint = bwAccent)
                    Spacer(Modifier.width(8.dp))
                    Text("Mit Biometrie anmelden", color = bwText)
                }
            }

            // Register and guest only invoke their callbacks and never touch the view model.
            TextButton(onClick = onRegisterClick, enabled = !uiState.isLoading) {
                Text("Noch kein Konto? Registrieren", color = bwAccent)
            }
            TextButton(onClick = onGuestClick, enabled = !uiState.isLoading) {
                Text("Als Gast fortfahren", color = bwText2)
            }
        }
    }
}

/** The auth view model's error, as the login and register screens show it. */
@Composable
internal fun AuthErrorCard(error: String) {
    // The background is bwDanger at 15% alpha and the text is full bwDanger, so the card tints the
    // area without hiding the form behind it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = bwDanger.copy(alpha = 0.15f))
    ) {
        Text(
            text = error,
            modifier = Modifier.padding(12.dp),
            color = bwDanger,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
