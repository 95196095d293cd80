/*
 * Keeps the registration form in local saveable state and hands all five raw values to
 * AuthViewModel.register on submit. Submit is triggered by the button or by the Done action on the
 * birth date field. uiState supplies the error card and the isLoading flag that disables every
 * field and the button. Success comes back on events and reaches onRegistered through
 * handleAuthEvent. Unlike the login screen, it runs no session check on entry.
 */
package de.quaririx.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwText

/**
 * New account: user name, e-mail, password twice and birth date (JJJJ-MM-TT). The view model checks
 * the fields; onRegistered runs once it reports NavigateToMain, onBack from the top bar arrow.
 */
@Composable
fun RegisterScreen(
    onRegistered: () -> Unit,
    onBack: () -> Unit,
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // Recomposes on each new uiState; error and isLoading are the only values read from it.
    val uiState by authViewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    // All fields start empty and survive configuration changes through rememberSaveable.
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var passwordConfirm by rememberSaveable { mutableStateOf("") }
    var birthdate by rememberSaveable { mutableStateOf("") }
    // A single flag controls both password fields, so revealing one reveals both, although only
    // the first field carries the toggle icon.
    var showPassword by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so collection starts once per entry into composition and is cancelled when
    // the screen leaves it.
    LaunchedEffect(Unit) {
        authViewModel.events.collect { event -> handleAuthEvent(event, onRegistered) }
    }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = bwAccent,
        focusedLabelColor = bwAccent,
        cursorColor = bwAccent
    )
    // Computed once per composition and shared by both password fields, so they always mask or
    // show together.
    val passwordTransformation =
        if (showPassword) VisualTransformation.None else PasswordVisualTransformation()
    // Passes the raw strings, including the birth date exactly as typed; matching the two
    // passwords and checking the date format are left to register.
    val submit = {
        focusManager.clearFocus()
        authViewModel.register(username, email, password, passwordConfirm, birthdate)
    }

    // The Scaffold padding keeps the form below the top bar, and the column adds its own 32 dp
    // side inset inside it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // This IconButton has no enabled flag, so back still works while a
                        // registration is loading.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = bwText)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bwBackground)
            )
        },
        containerColor = bwBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The heading is fixed, and the top bar title stays empty.
            Text(
                text = "Konto erstellen",
                style = MaterialTheme.typography.headlineMedium,
                color = bwText,
                fontWeight = FontWeight.Bold
            )

            // The same card as on the login screen; editing any field calls clearError.
            uiState.error?.let { AuthErrorCard(it) }

            // Next moves focus down through the fields in order, and only the last field submits.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it; authViewModel.clearError() },
                label = { Text("Benutzername") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // The email keyboard type only changes the on-screen keyboard and does not restrict
            // the characters that can be entered.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it; authViewModel.clearError() },
                label = { Text("E-Mail") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // Next here instead of Done, so the keyboard action on this field never submits.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; authViewModel.clearError() },
                label = { Text("Passwort") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = passwordTransformation,
                trailingIcon = {
                    IconButton(onClick = { showPassword = !showPassword }) { PasswordVisibilityIcon(showPassword) }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // This field has no trailing icon of its own; its visibility follows the toggle on the
            // password field above.
            OutlinedTextField(
                value = passwordConfirm,
                onValueChange = { passwordConfirm = it; authViewModel.clearError() },
                label = { Text("Passwort wiederholen") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = passwordTransformation,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )
            // The JJJJ-MM-TT format appears only in the label, with no input mask; the keyboard
            // Done action runs submit.
            OutlinedTextField(
                value = birthdate,
                onValueChange = { birthdate = it; authViewModel.clearError() },
                label = { Text("Geburtsdatum (JJJJ-MM-TT)") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                colors = fieldColors,
                enabled = !uiState.isLoading
            )

            // Disabled while loading, which prevents a second register call from starting before
            // the first one reports back.
            Button(
                onClick = submit,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                enabled = !uiState.isLoading
            ) {
                // The spinner replaces the label, keeping the button's 50 dp height stable.
                if (uiState.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = bwText, strokeWidth = 2.dp)
                } else {
                    Text("Registrieren")
                }
            }
        }
    }
}
