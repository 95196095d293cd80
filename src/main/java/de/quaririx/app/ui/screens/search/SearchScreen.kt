/*
 * Renders the search page: the text field passes every keystroke to SearchViewModel.onQuery, and
 * the screen redraws from the view model's state flow, showing matching users and rooms in one
 * lazy list, each group under its own header. A tapped room is handed with onStreamClick to
 * watchRoomClick. A tapped user is stored in local state, and while it is set a UserListSheet is
 * shown whose follow buttons call ProfileViewModel. A private header composable and a shared
 * result row draw the list content for both kinds of result.
 */
package de.quaririx.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.components.VerifiedBadge
import de.quaririx.app.ui.components.WBBackground
import de.quaririx.app.ui.screens.profile.ProfileViewModel
import de.quaririx.app.ui.screens.profile.UserListSheet
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Search as one types: users and rooms from two characters on. A room opens the stream feed on it;
 * a user opens the profile sheet the follower lists use.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onStreamClick: (String) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // The State object is kept rather than unwrapped with by, so every read goes through
    // state.value and the decoration builder receives the State itself.
    val state = viewModel.state.collectAsState()
    // The user whose profile sheet is open, if any.
    var profileUser by remember { mutableStateOf<PublicUserProfile?>(null) }

    WBBackground {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = bwText)
                }
                // Weight 1f gives the field all the width left after the back button, and the clip
                // comes before the background so the card colour takes the rounded corners.
                BasicTextField(
                    value = state.value.query,
                    onValueChange = viewModel::onQuery,
                    singleLine = true,
                    textStyle = TextStyle(color = bwText, fontSize = 15.sp),
                    cursorBrush = SolidColor(bwAccent),
                    decorationBox = searchFieldDecoration(state),
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(bwCard)
                )
            }

            // Each section, header included, is emitted only when it has entries, so an empty
            // users list leaves no lone "Nutzer" header.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                if (state.value.users.isNotEmpty()) {
                    item(key = "users_header") { SearchSectionHeader("Nutzer") }
                    // LazyColumn keys must be unique across the whole list, so the prefixes keep a
                    // user and a room with the same id from colliding, e.g. "user_7" and "room_7".
                    items(state.value.users, key = { "user_${it.id}" }) { user ->
                        SearchResultRow(
                            avatarUrl = user.avatarUrl,
                            name = user.effectiveDisplayName,
                            subtitle = "@${user.username}",
                            isVerified = user.isVerified,
                            verifiedType = user.verifiedType,
                            isLive = false,
                            onClick = userProfileClick({ profileUser = user }, user)
                        )
                    }
                }
                if (state.value.rooms.isNotEmpty()) {
                    item(key = "rooms_header") { SearchSectionHeader("Streams") }
                    // The subtitle is the room title when one is set and otherwise the handle,
                    // e.g. a room with no title and username anna reads "@anna".
                    items(state.value.rooms, key = { "room_${it.id}" }) { room ->
                        SearchResultRow(
                            avatarUrl = room.avatarUrl,
                            name = room.effectiveDisplayName,
                            subtitle = room.title ?: "@${room.username}",
                            isVerified = room.isVerified,
                            verifiedType = room.verifiedType,
                            isLive = room.isLive,
                            onClick = watchRoomClick(onStreamClick, room)
                        )
                    }
                }
                // All four conditions must hold: with a one-letter query such as "a", or while a
                // request is still running, empty lists say nothing about the result, so the
                // message is held back.
                if (state.value.query.length >= 2 && !state.value.isSearching &&
                    state.value.users.isEmpty() && state.value.rooms.isEmpty()
                ) {
                    item(key = "empty") {
                        Text(
                            "Keine Ergebnisse",
                            color = bwText2,
                            fontSize = 15.sp,
                            modifier = Modifier.fillMaxWidth().padding(32.dp)
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed only while profileUser is non-null, and it shows a one-element list
    // holding just the tapped user; onDismiss sets profileUser back to null, which removes it.
    profileUser?.let { user ->
        // Follow and unfollow go through the profile's view model, as in the follower lists.
        val profileViewModel: ProfileViewModel = hiltViewModel()
        // After a follow or unfollow, profileUser is replaced by a copy with isFollowing flipped,
        // so the sheet's button changes at once without reloading the profile; the copy is made
        // from the user captured when the sheet opened.
        UserListSheet(
            title = user.effectiveDisplayName,
            users = listOf(user),
            onDismiss = { profileUser = null },
            onFollow = { name -> profileViewModel.followUser(name); profileUser = user.copy(isFollowing = true) },
            onUnfollow = { name -> profileViewModel.unfollowUser(name); profileUser = user.copy(isFollowing = false) }
        )
    }
}

/**
 * Section titles are shown in upper case, e.g. "Nutzer" becomes "NUTZER".
 */
@Composable
private fun SearchSectionHeader(title: String) {
    Text(
        title.uppercase(),
        color = bwText2,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 6.dp)
    )
}

/**
 * One row layout for both users and rooms: the caller chooses the subtitle, the live flag and the
 * click action, so both sections look the same.
 */
@Composable
private fun SearchResultRow(
    avatarUrl: String?,
    name: String,
    subtitle: String,
    isVerified: Boolean,
    verifiedType: String?,
    isLive: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty name has no first character, so the avatar placeholder falls back to 'U'.
        AvatarImage(url = avatarUrl, size = 44.dp, fallbackChar = name.firstOrNull() ?: 'U')
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column the space between the avatar and the optional badge, so
        // a long name is cut with an ellipsis and the badge stays in view.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (isVerified) {
                    Spacer(Modifier.width(4.dp))
                    // verifiedType is passed on unchanged, including null; the badge is drawn only
                    // when isVerified is true.
                    VerifiedBadge(verifiedType)
                }
            }
            Text(subtitle, color = bwText2, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // User rows always pass isLive = false, so only rooms can show the live badge at the end
        // of the row.
        if (isLive) LiveBadge()
    }
}
