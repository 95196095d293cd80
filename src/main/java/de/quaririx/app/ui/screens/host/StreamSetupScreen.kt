package de.quaririx.app.ui.screens.host

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.components.WBFilterChip
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/** The categories a stream can have; the id is what the stream host stores. */
private val streamCategories = listOf(
    StreamCategory("normal", "Normal", "🎥"),
    StreamCategory("battle", "Battle", "⚔️"),
    StreamCategory("sport", "Sport", "⚽"),
    StreamCategory("cooking", "Kochen", "🍳"),
    StreamCategory("fsk18", "FSK 18", "🔞"),
)

/** Content ratings: the value handed on, and its label. */
private val contentRatings = listOf(
    "FSK0" to "FSK 0",
    "FSK12" to "FSK 12",
    "FSK16" to "FSK 16",
    "FSK18" to "FSK 18",
)

/**
 * Stream setup: title, category and content rating. "Live gehen" hands the three values to
 * onStartStream (the title trimmed, never blank); the back arrow calls onBack.
 */
@Composable
fun StreamSetupScreen(
    onStartStream: (title: String, category: String, rating: String) -> Unit,
    onBack: () -> Unit,
) {
    var title by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("normal") }
    var rating by remember { mutableStateOf("FSK0") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Stream einrichten", color = bwText, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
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
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Titel", color = bwText2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Worum geht es in deinem Stream?", color = bwText2) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = bwText,
                    unfocusedTextColor = bwText,
                    focusedContainerColor = bwSurface,
                    unfocusedContainerColor = bwSurface,
                    cursorColor = bwAccent,
                    focusedBorderColor = bwAccent,
                    unfocusedBorderColor = bwCard,
                )
            )

            Spacer(Modifier.height(4.dp))
            Text("Kategorie", color = bwText2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                streamCategories.forEach { c ->
                    WBFilterChip("${c.icon} ${c.label}", category == c.id) { category = c.id }
                }
            }

            Spacer(Modifier.height(4.dp))
            Text("Altersfreigabe", color = bwText2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                contentRatings.forEach { (value, label) ->
                    WBFilterChip(label, rating == value) { rating = value }
                }
            }

            Spacer(Modifier.height(12.dp))
            Button(
                onClick = { onStartStream(title.trim(), category, rating) },
                enabled = title.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent, contentColor = bwBackground)
            ) {
                Text("🔴 Live gehen", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
