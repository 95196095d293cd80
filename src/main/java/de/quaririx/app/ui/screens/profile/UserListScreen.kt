/*
 * Shows a list of user profiles in a modal bottom sheet under a title, with follow and unfollow
 * controls on each row. UserListSheet draws either an empty-state message or a lazy list, and each
 * list entry is a UserRow. A row only signals a click through argument-less callbacks, and the
 * sheet binds those to the row's username before calling the caller's onFollow or onUnfollow.
 * Which label and colour a row shows is read from user.isFollowing on every recomposition, so a
 * row changes only when the caller passes a new users list. The only local state is the open flag
 * of each row's menu.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Follower / Gefolgt-Overlay ────────────────────────────────────────────────

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun UserListSheet(
    title: String,
    users: List<de.quaririx.app.data.model.PublicUserProfile>,
    onDismiss: () -> Unit,
    onFollow: (String) -> Unit,
    onUnfollow: (String) -> Unit,
) {
    // Passing true sets skipPartiallyExpanded, so the sheet opens fully expanded and has no
    // half-height stop.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(true)
    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = androidx.compose.foundation.shape.RoundedCornerShape(
            topStart = 20.dp, topEnd = 20.dp
        ),
        containerColor = de.quaririx.app.ui.theme.bwBackground,
        dragHandle = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The drag handle slot also holds the title, so the title stays fixed above the
                // list and does not scroll with it.
                Spacer(Modifier.height(8.dp))
                Box(
                    Modifier
                        .width(40.dp).height(4.dp)
                        .background(
                            de.quaririx.app.ui.theme.bwText2.copy(alpha = 0.3f),
                            androidx.compose.foundation.shape.RoundedCornerShape(2.dp)
                        )
                )
                Spacer(Modifier.height(16.dp))
                androidx.compose.material3.Text(
                    title, color = de.quaririx.app.ui.theme.bwText,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(16.dp))
            }
        }
    ) {
        // With an empty list, a fixed 200 dp box keeps the sheet at a usable height instead of
        // collapsing to the header.
        if (users.isEmpty()) {
            Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                androidx.compose.material3.Text("Keine Eintraege", color = de.quaririx.app.ui.theme.bwText2, fontSize = 15.sp)
            }
        } else {
            // The 500 dp cap limits the sheet's height, so a longer list scrolls inside it rather
            // than growing the sheet.
            LazyColumn(
                Modifier.fillMaxWidth().heightIn(max = 500.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Item keys must be unique, so two profiles with the same id in one list are not
                // allowed. Keying by id keeps each row's remembered menu state with its user when
                // the list reorders. The callbacks pass the username, not the id.
                items(users, key = { it.id }) { user ->
                    UserRow(
                        user = user,
                        onFollow = { onFollow(user.username) },
                        onUnfollow = { onUnfollow(user.username) }
                    )
                }
            }
        }
        // Added after either branch, so both the empty state and the list end with the same bottom
        // gap.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Draws one profile row: avatar, name with an optional verified badge, handle, a follow toggle
 * button and an overflow menu. The row has no follow state of its own; it only reports clicks
 * upward.
 */
@Composable
private fun UserRow(
    user: de.quaririx.app.data.model.PublicUserProfile,
    onFollow: () -> Unit,
    onUnfollow: () -> Unit
) {
    // Set to true by the overflow icon and back to false by every menu item and by dismissing the
    // menu.
    var showMenu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When the username is empty, firstOrNull yields null and the fallback letter becomes 'U'.
        de.quaririx.app.ui.components.AvatarImage(
            url = user.avatarUrl,
            size = 46.dp,
            fallbackChar = user.username.firstOrNull() ?: 'U'
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all the width the fixed-size button and icon leave, so
        // long names are squeezed rather than pushing the controls off the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.Text(
                    user.effectiveDisplayName, color = de.quaririx.app.ui.theme.bwText,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                )
                // The badge and its 4 dp gap appear only for verified users, with verifiedType
                // passed through to the badge.
                if (user.isVerified) {
                    Spacer(Modifier.width(4.dp))
                    de.quaririx.app.ui.components.VerifiedBadge(user.verifiedType)
                }
            }
            androidx.compose.material3.Text(
                "@${user.username}", color = de.quaririx.app.ui.theme.bwText2, fontSize = 13.sp
            )
        }
        // Folgen-Button
        Button(
            onClick = { if (user.isFollowing) onUnfollow() else onFollow() },
            modifier = Modifier.height(32.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (user.isFollowing) de.quaririx.app.ui.theme.bwCard else de.quaririx.app.ui.theme.bwAccent,
                contentColor = de.quaririx.app.ui.theme.bwText,
            ),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        ) {
            // The label, the container colour above and the click action all depend on
            // isFollowing. For example, with isFollowing true the button shows "Entfolgen" on
            // bwCard and calls onUnfollow; with false it shows "Folgen" on bwAccent and calls
            // onFollow.
            androidx.compose.material3.Text(
                if (user.isFollowing) "Entfolgen" else "Folgen",
                fontSize = 12.sp, fontWeight = FontWeight.SemiBold
            )
        }
        Spacer(Modifier.width(4.dp))
        // The Box wraps both the icon and the menu, so the dropdown is placed next to the overflow
        // icon.
        Box {
            androidx.compose.material3.IconButton(
                onClick = { showMenu = true },
                modifier = Modifier.size(32.dp)
            ) {
                androidx.compose.material3.Icon(
                    androidx.compose.material.icons.Icons.Default.MoreVert,
                    contentDescription = "Optionen",
                    tint = de.quaririx.app.ui.theme.bwText2,
                    modifier = Modifier.size(16.dp)
                )
            }
            androidx.compose.material3.DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false },
                containerColor = de.quaririx.app.ui.theme.bwSurface
            ) {
                // Repeats the button's toggle. It closes the menu first and then makes the same
                // isFollowing-based choice between onUnfollow and onFollow.
                androidx.compose.material3.DropdownMenuItem(
                    text = {
                        androidx.compose.material3.Text(
                            if (user.isFollowing) "Entfolgen" else "Folgen",
                            color = de.quaririx.app.ui.theme.bwText
                        )
                    },
                    onClick = {
                        showMenu = false
                        if (user.isFollowing) onUnfollow() else onFollow()
                    }
                )
                androidx.compose.material3.DropdownMenuItem(
                    text = { androidx.compose.material3.Text("Stummschalten", color = de.quaririx.app.ui.theme.bwText) },
                    onClick = { showMenu = false }
                )
                androidx.compose.material3.DropdownMenuItem(
                    text = { androidx.compose.material3.Text("Blockieren", color = de.quaririx.app.ui.theme.bwRed) },
                    onClick = { showMenu = false }
                )
            }
        }
    }
}
