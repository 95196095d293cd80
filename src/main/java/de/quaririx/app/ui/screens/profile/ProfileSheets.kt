/*
 * Holds the bottom sheets for two-factor setup, gaming profiles and the avatar, all built on one
 * full-height sheet frame and one set of field colours. TwoFASheet only reads ProfileUiState and
 * sends every action to the view model, so its content changes as the model updates the state.
 * GamingProfileSheet keeps its add form in local remembered state and hands finished GameProfile
 * objects and delete ids to its callbacks. AvatarSheet launches the system content picker and
 * passes on any URI it returns.
 */
package de.quaririx.app.ui.screens.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.ALL_GAMES
import de.quaririx.app.data.model.GAME_GENRES
import de.quaririx.app.data.model.GameEntry
import de.quaririx.app.data.model.GameProfile
import de.quaririx.app.data.model.User
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.WBFilterChip
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSuccess
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/** Text field colours of the profile forms, as in ParentalControlSheet. */
@Composable
internal fun profileFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    unfocusedTextColor = bwText,
    focusedTextColor = bwText,
    unfocusedBorderColor = bwSurface,
    focusedBorderColor = bwAccent,
    cursorColor = bwAccent,
    focusedLabelColor = bwAccent,
    unfocusedLabelColor = bwText2
)

/** Full-height sheet in the style of the other profile sheets, with a scrolling column inside. */
@Composable
private fun ProfileModalSheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // skipPartiallyExpanded opens the sheet straight at full height. A swipe down or a tap outside
    // goes to onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = bwBackground,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The column scrolls, so long content such as the gaming list stays reachable. The extra
        // 40 dp at the bottom keeps the last item clear of the lower edge.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp).padding(bottom = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = bwText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            content()
        }
    }
}

/**
 * Two-factor sheet. Off: the setup's secret and otpauth URL for the authenticator app, then the
 * six-digit code to verify. On: a button that turns it off.
 */
@Composable
internal fun TwoFASheet(state: ProfileUiState, model: ProfileViewModel) {
    ProfileModalSheet("2-Faktor-Authentifizierung", model::dismissSheet) {
        Icon(Icons.Default.Lock, null, tint = bwRunen, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(12.dp))
        // Reading it into a local makes the smart cast to non-null hold in the else branch.
        val setup = state.twoFASetup
        // The enabled flag wins: when twoFAEnabled is true, the disable button shows even if
        // twoFASetup is still set.
        when {
            state.twoFAEnabled -> {
                Text("2FA ist aktiv: dein Konto ist mit deiner Authenticator-App verbunden. Beim Anmelden in dieser App wird kein Code abgefragt.",
                    color = bwText2, fontSize = 14.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(20.dp))
                // disable2FA is called directly, with no confirmation step in this sheet.
                Button(
                    onClick = { model.disable2FA() },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwDanger.copy(alpha = 0.15f), contentColor = bwDanger),
                ) { Text("2FA deaktivieren") }
            }
            setup == null -> {
                Text("2FA ist nicht aktiv.", color = bwText2, fontSize = 14.sp)
                Spacer(Modifier.height(20.dp))
                // Asks the model to show TWO_FA, the sheet already open. Once twoFASetup becomes
                // non-null, the next recomposition takes the setup branch.
                OutlinedButton(onClick = { model.showSheet(ProfileSheet.TWO_FA) }, shape = RoundedCornerShape(12.dp)) {
                    Text("2FA einrichten", color = bwAccent)
                }
            }
            else -> {
                Text("1. Füge diesen Schlüssel in deiner Authenticator-App hinzu:", color = bwText2, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                // SelectionContainer lets the user long-press and copy the secret and the URL,
                // since no QR image is drawn here.
                SelectionContainer {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(setup.secret, color = bwAccent, fontSize = 16.sp, fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(4.dp))
                        Text(setup.qrUrl, color = bwText2, fontSize = 11.sp, textAlign = TextAlign.Center)
                    }
                }
                Spacer(Modifier.height(16.dp))
                Text("2. Gib den 6-stelligen Code aus der App ein:", color = bwText2, fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                // Each keystroke goes to update2FACode, and the field shows whatever the model
                // stores back. The NumberPassword type asks for a numeric keypad.
                OutlinedTextField(
                    value = state.twoFAVerifyCode,
                    onValueChange = model::update2FACode,
                    label = { Text("Code") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = profileFieldColors(),
                )
                Spacer(Modifier.height(16.dp))
                // Enabled only at exactly six characters: "12345" keeps it disabled and "123456"
                // enables it. The characters themselves are not checked here.
                Button(
                    onClick = { model.verify2FA() },
                    enabled = state.twoFAVerifyCode.length == 6,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = bwAccent, contentColor = bwText),
                ) { Text("Bestätigen") }
            }
        }
        // Shown under whichever branch is active: red when twoFAIsError is true, green otherwise.
        // A null message draws nothing.
        state.twoFAMessage?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = if (state.twoFAIsError) bwDanger else bwSuccess, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
    }
}

/**
 * The saved gaming profiles with delete, and below them a form to add one: genre, game, in-game
 * name and, for ranked games, the rank.
 */
@Composable
internal fun GamingProfileSheet(
    profiles: List<GameProfile>,
    onAdd: (GameProfile) -> Unit,
    onDelete: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The form state is remembered inside the sheet, so it starts over when the sheet leaves
    // composition. The genre starts at the first entry, which shows every game.
    var genre by remember { mutableStateOf(GAME_GENRES.first()) }
    // While game is null, the name field, the rank chips and the add button stay hidden.
    var game by remember { mutableStateOf<GameEntry?>(null) }
    var inGameName by remember { mutableStateOf("") }
    var rank by remember { mutableStateOf<String?>(null) }

    ProfileModalSheet("Gaming-Profile", onDismiss) {
        if (profiles.isEmpty()) {
            Text("Noch keine Gaming-Profile", color = bwText2, fontSize = 14.sp)
        }
        profiles.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp))
                    .background(bwCard).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(p.gameIcon, fontSize = 22.sp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(p.gameName, color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // Name and rank are joined with a middle dot: "Ace" and "Gold" give "Ace ·
                    // Gold", and a null rank gives just "Ace".
                    Text(listOfNotNull(p.inGameName, p.rank).joinToString(" · "), color = bwText2, fontSize = 12.sp)
                }
                // Only the id goes to onDelete. The row stays until the profiles list changes from
                // outside.
                IconButton(onClick = { onDelete(p.id) }) { Icon(Icons.Default.Delete, "Löschen", tint = bwDanger) }
            }
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider(color = bwSurface, thickness = 0.5.dp)
        Spacer(Modifier.height(16.dp))
        Text("Spiel hinzufügen", color = bwText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Picking a genre changes only the filter. A game already chosen stays selected, and
            // its form stays open even if the new genre hides its chip.
            GAME_GENRES.forEach { g -> WBFilterChip(g, genre == g) { genre = g } }
        }
        // Choosing a game clears rank, so a rank from another game's list is never carried over.
        // The typed in-game name is kept.
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // "Alle" is the first genre and matches no game's genre, so it shows every game.
            ALL_GAMES.filter { genre == GAME_GENRES.first() || it.genre == genre }.forEach { g ->
                WBFilterChip("${g.icon} ${g.name}", game == g) { game = g; rank = null }
            }
        }

        game?.let { g ->
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = inGameName,
                onValueChange = { inGameName = it },
                label = { Text("Spielername in ${g.name}") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = profileFieldColors(),
            )
            // Rank chips appear only when the game has ranks and lists some; otherwise rank stays
            // null and the profile is saved without one.
            if (g.hasRanks && g.ranks.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping the selected rank again keeps it. Only picking a game again clears
                    // the rank.
                    g.ranks.forEach { r -> WBFilterChip(r, rank == r) { rank = r } }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Disabled while the name is blank, so a name of only spaces cannot be saved. Saving
            // trims the name, so " Ace " becomes "Ace", then clears the game, the name and the
            // rank but keeps the genre filter. Adding the same game twice is not blocked here.
            Button(
                onClick = {
                    onAdd(GameProfile(gameId = g.id, gameName = g.name, gameIcon = g.icon, gameGenre = g.genre,
                        inGameName = inGameName.trim(), rank = rank))
                    game = null; inGameName = ""; rank = null
                },
                enabled = inGameName.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bwAccent, contentColor = bwText,
                    disabledContainerColor = bwSurface, disabledContentColor = bwText2),
            ) { Text("Hinzufügen") }
        }
    }
}

/** Shows the current avatar; the picked image is handed to [onPick] for upload. */
@Composable
internal fun AvatarSheet(user: User?, onPick: (Uri) -> Unit, onDismiss: () -> Unit) {
    // A cancelled pick returns null and changes nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let(onPick)
    }
    ProfileModalSheet("Profilbild", onDismiss) {
        // Falls back to the first letter of the username, or 'W' when the user or the username is
        // missing or empty.
        AvatarImage(user?.getAvatarUrl(), size = 120.dp, fallbackChar = user?.username?.firstOrNull() ?: 'W')
        Spacer(Modifier.height(24.dp))
        // Launches the system picker filtered to image MIME types. The result arrives in the
        // launcher callback above.
        Button(
            onClick = { picker.launch("image/*") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = bwAccent, contentColor = bwText),
        ) { Text("Bild auswählen") }
    }
}
