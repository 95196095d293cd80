/*
 * Composes the Profile tab from one Hilt-provided ProfileViewModel and its collected uiState. The
 * edit dialog and the studio are opened by two remembered local flags that are handed to the page
 * content. The logout alert and the bottom sheets follow fields of the model's state instead.
 * Overlays stack by call order: the page, then the studio in the same Box, then the dialogs and
 * the active sheet.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.User
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * The Profile tab: the profile page, and above it whichever sheet, dialog or the studio is open.
 * The page's edit and studio flags are reset here when their dialog or the studio closes.
 */
@Composable
fun ProfileScreen(onLogout: () -> Unit) {
    val model: ProfileViewModel = hiltViewModel()
    val state = model.uiState.collectAsState()
    val showEditProfile = remember { mutableStateOf(false) }
    val showStudio = remember { mutableStateOf(false) }
    val context = LocalContext.current

    Box(Modifier.fillMaxSize().background(bwBackground)) {
        // The page gets the flag holders themselves, not their values, so it can switch them on.
        ProfileScreenBoxContent(model, state, showEditProfile, showStudio)
        // The studio covers the page; closing it reloads the profile, since the studio can edit it.
        if (showStudio.value) {
            CreatorStudio(onDismiss = { showStudio.value = false; model.loadProfile() })
        }
    }

    if (showEditProfile.value) {
        // This is composed only while the flag is true, so every opening builds a fresh dialog
        // that reads the current user again. Saving clears the flag right after updateProfile
        // returns.
        EditProfileDialog(
            user = state.value.user,
            onSave = { name, bio -> model.updateProfile(name, bio); showEditProfile.value = false },
            onDismiss = { showEditProfile.value = false },
        )
    }

    // showLogoutAlert comes from the model, and every exit path calls dismissLogoutAlert. On
    // confirm, the alert is cleared first, and then logout runs with onLogout as its callback.
    if (state.value.showLogoutAlert) {
        AlertDialog(
            onDismissRequest = { model.dismissLogoutAlert() },
            containerColor = bwCard,
            title = { Text("Abmelden", color = bwText) },
            text = { Text("Möchtest du dich wirklich abmelden?", color = bwText2) },
            confirmButton = {
                TextButton(onClick = { model.dismissLogoutAlert(); model.logout(onLogout) }) {
                    Text("Abmelden", color = bwDanger)
                }
            },
            dismissButton = {
                TextButton(onClick = { model.dismissLogoutAlert() }) { Text("Abbrechen", color = bwText2) }
            },
        )
    }

    // activeSheet holds a single value, so at most one sheet shows, and NONE draws nothing. Each
    // sheet closes through model::dismissSheet.
    when (state.value.activeSheet) {
        // The three list sheets share the follow and unfollow handlers. They differ only in their
        // title and their list: followers, following or likers.
        ProfileSheet.FOLLOWERS -> UserListSheet("Follower", state.value.followers, model::dismissSheet, model::followUser, model::unfollowUser)
        ProfileSheet.FOLLOWING -> UserListSheet("Folge ich", state.value.following, model::dismissSheet, model::followUser, model::unfollowUser)
        ProfileSheet.LIKERS -> UserListSheet("Likes", state.value.likers, model::dismissSheet, model::followUser, model::unfollowUser)
        ProfileSheet.TWO_FA -> TwoFASheet(state.value, model)
        ProfileSheet.NOTIFICATIONS -> NotificationSettingsSheet(model::dismissSheet, model.userPreferences)
        // The picked URI goes to submitParentalRequest together with the local context.
        ProfileSheet.PARENTAL -> ParentalControlSheet(state.value.parentalStatus, model::dismissSheet) { uri ->
            model.submitParentalRequest(context, uri)
        }
        ProfileSheet.LEGAL -> LegalSheet(model::dismissSheet)
        ProfileSheet.GAMING -> GamingProfileSheet(state.value.gameProfiles, model::addGameProfile, model::deleteGameProfile, model::dismissSheet)
        // The sheet is dismissed right after uploadAvatar is called, without waiting for any
        // result.
        ProfileSheet.AVATAR -> AvatarSheet(state.value.user, onPick = { uri ->
            model.uploadAvatar(context, uri)
            model.dismissSheet()
        }, onDismiss = model::dismissSheet)
        ProfileSheet.NONE -> {}
    }
}

/** Display name and bio; both start from the loaded user. */
@Composable
private fun EditProfileDialog(user: User?, onSave: (String, String) -> Unit, onDismiss: () -> Unit) {
    // remember has no key, so name and bio are read from the user only on first composition, and a
    // user that loads later does not refill them. A null user leaves both fields empty.
    var name by remember { mutableStateOf(user?.getEffectiveDisplayName() ?: "") }
    var bio by remember { mutableStateOf(user?.bio ?: "") }
    // Both values are trimmed when saved, so " Max " is stored as "Max". Dismissing, by button or
    // by tapping outside, drops every edit.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        title = { Text("Profil bearbeiten", color = bwText) },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text("Anzeigename") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), colors = profileFieldColors())
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(bio, { bio = it }, label = { Text("Bio") }, minLines = 3,
                    modifier = Modifier.fillMaxWidth(), colors = profileFieldColors())
            }
        },
        confirmButton = { TextButton(onClick = { onSave(name.trim(), bio.trim()) }) { Text("Speichern", color = bwAccent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen", color = bwText2) } },
    )
}
