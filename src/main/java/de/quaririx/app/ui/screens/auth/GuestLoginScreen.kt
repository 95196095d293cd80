/*
 * Shows a guest sign-in form that sends a typed name to AuthViewModel and leaves the screen when
 * the view model emits a navigation event. The name lives only in this composable's remembered
 * state, while the loading flag and error text come from the view model's uiState flow, so each
 * new state redraws the form. A login starts from either the keyboard's Done action or the button.
 * Both pass the current text to guestLogin, and the outcome comes back only through uiState and
 * the events flow.
 */
package de.quaririx.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import kotlinx.coroutines.flow.collectLatest

/**
 * onNavigateToMain is only called from the event collector and onNavigateBack only from the back
 * arrow. The default view model comes from Hilt, scoped to the current ViewModelStoreOwner, so it
 * is shared with other screens only if they resolve the same owner.
 */
@Composable
fun GuestLoginScreen(
    onNavigateToMain: () -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Every emission of uiState becomes a Compose state change, so the error card, the field's
    // enabled state and the button contents recompose from the latest value.
    val uiState by viewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current
    // remember keeps the name across recompositions but not across a configuration change or
    // process recreation, where it resets to empty.
    var guestName by remember { mutableStateOf("") }

    // Keyed on Unit, so the collector starts once when the screen enters composition and is not
    // restarted on recomposition. Only AuthEvent.NavigateToMain is handled; every other event is
    // dropped here.
    LaunchedEffect(Unit) {
        // collectLatest would cancel an unfinished handler when a newer event arrives. Because
        // onNavigateToMain returns synchronously, each event runs to completion before the next
        // one.
        viewModel.events.collectLatest { event ->
            when (event) {
                is AuthEvent.NavigateToMain -> onNavigateToMain()
                else -> {}
            }
        }
    }

    // The inner padding from Scaffold goes on the Box below, so the centred content starts beneath
    // the top bar instead of behind it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The German content description is what screen readers announce for the
                        // icon-only back button.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = bwText)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bwBackground)
            )
        },
        containerColor = bwBackground
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("👤", style = MaterialTheme.typography.displayMedium)
                Text(
                    text = "Gast-Login",
                    style = MaterialTheme.typography.headlineMedium,
                    color = bwText,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Schaue Streams an ohne Konto.\nManche Features sind eingeschränkt.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = bwText2,
                    textAlign = TextAlign.Center
                )

                // The card exists only while uiState.error is non-null and stays until a later
                // state carries a null error.
                uiState.error?.let { error ->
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

                // Each keystroke stores the new text and calls clearError. The field is disabled
                // while loading, so no edit and no Done action can fire during a login. Done
                // clears focus to close the keyboard and then passes the name unchecked, so even a
                // blank name reaches guestLogin by this path.
                OutlinedTextField(
                    value = guestName,
                    onValueChange = { guestName = it; viewModel.clearError() },
                    label = { Text("Dein Benutzername (optional)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        focusManager.clearFocus()
                        viewModel.guestLogin(guestName)
                    }),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = bwAccent,
                        focusedLabelColor = bwAccent,
                        cursorColor = bwAccent
                    ),
                    enabled = !uiState.isLoading
                )

                // The button needs both a finished load and a non-blank name. For example "" or "
                // " keeps it disabled, while " a" enables it and is passed untrimmed.
                Button(
                    onClick = { viewModel.guestLogin(guestName) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                    enabled = !uiState.isLoading && guestName.isNotBlank()
                ) {
                    // During loading a 20 dp spinner replaces the label. The button is disabled at
                    // the same time, so the spinner cannot be clicked to start a second request.
                    if (uiState.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = bwText,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("Als Gast beitreten")
                    }
                }

                // This notice is static and does not depend on uiState.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = bwCard)
                ) {
                    Text(
                        text = "ℹ️ Als Gast kannst du keine Nachrichten senden, " +
                                "keine Follows speichern und kein eigenes Konto nutzen.",
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = bwText2
                    )
                }
            }
        }
    }
}
