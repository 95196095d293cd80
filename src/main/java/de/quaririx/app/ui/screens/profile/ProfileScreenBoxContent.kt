/*
 * Draws the scrollable profile page from a ProfileUiState snapshot: a banner with an overlapping
 * avatar, name, verification, role and bio, then the edit and studio buttons, social counters, the
 * user's feed, the account and settings menus, logout and any error text. The function keeps no
 * state of its own. Every read goes through state.value, so each recomposition shows the latest
 * user, stats and error. Taps leave the screen in two ways: they set one of the caller's two
 * MutableState flags, or they call a ProfileViewModel method that opens a sheet or the logout
 * alert. While the user is null, placeholders stand in for profile fields.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.VerifiedBadge
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * showEditProfile and showStudio belong to the caller, and this function only ever sets them to
 * true, so whatever shows the editor or studio must reset them to false on dismissal or the button
 * will appear to do nothing the second time.
 */
@Composable
internal fun ProfileScreenBoxContent(
    model: ProfileViewModel,
    state: State<ProfileUiState>,
    showEditProfile: MutableState<Boolean>,
    showStudio: MutableState<Boolean>,
) {
            // The bottom padding comes after verticalScroll, so it pads the scrolled content
            // itself: the error text and logout button can be scrolled up to sit 100 dp clear of
            // the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 100.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // ── Banner + Avatar ───────────────────────────────────────────────────────
                Box(modifier = Modifier.fillMaxWidth().height(166.dp)) {
                    // Banner
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .align(Alignment.TopCenter)
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        bwAccent.copy(alpha = 0.85f),
                                        bwRunen.copy(alpha = 0.55f),
                                        bwBackground,
                                    )
                                )
                            )
                    )
                    // Avatar — mittig überlappend
                    Box(
                        modifier = Modifier
                            .size(96.dp)
                            .align(Alignment.BottomCenter)
                            .border(3.dp, Color.White.copy(alpha = 0.9f), CircleShape)
                            .clip(CircleShape)
                            .background(bwBackground)
                            .clickable { model.showSheet(ProfileSheet.AVATAR) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The outer box is 166 dp tall, with the 120 dp banner at its top and the
                        // 96 dp avatar at its bottom, so the avatar spans 70 to 166 dp and
                        // overlaps the banner by 50 dp. The 90 dp image inside the 96 dp circle
                        // leaves a 3 dp ring for the border on each side. The fallback letter is
                        // the username's first character, and 'W' when the user or username is
                        // null or the username is empty.
                        AvatarImage(state.value.user?.getAvatarUrl(), size = 90.dp, fallbackChar = state.value.user?.username?.firstOrNull() ?: 'W')
                    }
                }

                // Measured from the avatar's bottom edge, which is also the outer box's bottom.
                Spacer(Modifier.height(10.dp))

                // ── Name + Verified ───────────────────────────────────────────────────────
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // getEffectiveDisplayName picks the shown name; "..." covers only the case
                    // where no user is loaded yet.
                    Text(
                        text = state.value.user?.getEffectiveDisplayName() ?: "...",
                        color = bwText,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Comparing with true treats a missing user or a null isVerified as
                    // unverified. The spacer sits inside the branch so the name has no trailing
                    // gap when there is no badge.
                    if (state.value.user?.isVerified == true) {
                        Spacer(Modifier.width(6.dp))
                        VerifiedBadge(state.value.user?.verifiedType)
                    }
                }
                // The role line is omitted entirely while the user is null, so the layout shifts
                // up until the profile arrives.
                state.value.user?.let { u ->
                    Text(model.getRoleLabel(u),
                        color = bwAccent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                // A null, empty or whitespace-only bio skips both the spacer and the text, leaving
                // no stray 6 dp gap.
                state.value.user?.bio?.takeIf { it.isNotBlank() }?.let { bio ->
                    Spacer(Modifier.height(6.dp))
                    // The 32 dp side padding keeps long, centred bios narrower than the name row.
                    Text(bio, color = bwText2, fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 32.dp))
                }

                // Gap before the edit button, whether or not a bio was shown above it.
                Spacer(Modifier.height(12.dp))

                // ── Profil bearbeiten ─────────────────────────────────────────────────────
                OutlinedButton(
                    onClick = { showEditProfile.value = true },
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, bwAccent.copy(alpha=0.6f)),
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp),
                ) { Text("Profil bearbeiten", color = bwAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }

                Spacer(Modifier.height(16.dp))

                // ── Social Stats ──────────────────────────────────────────────────────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(bwCard)
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each counter opens its own ProfileSheet through the model. The 1 dp by 36 dp
                    // boxes between them are drawn dividers, and SpaceEvenly spaces all five
                    // children, dividers included.
                    StatColumn(state.value.socialStats.followers, "Follower") { model.showSheet(ProfileSheet.FOLLOWERS) }
                    Box(Modifier.width(1.dp).height(36.dp).background(bwSurface))
                    // The following count opens the FOLLOWING sheet, and the likes count below
                    // opens LIKERS.
                    StatColumn(state.value.socialStats.following, "Folge ich") { model.showSheet(ProfileSheet.FOLLOWING) }
                    Box(Modifier.width(1.dp).height(36.dp).background(bwSurface))
                    StatColumn(state.value.socialStats.likes, "Likes") { model.showSheet(ProfileSheet.LIKERS) }
                }

                // Same 16 dp gap as above the counters, so the stats card sits evenly between the
                // two buttons.
                Spacer(Modifier.height(16.dp))

                // ── Musik Studio Button ───────────────────────────────────────────────────
                Button(
                    onClick = { showStudio.value = true },
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(containerColor = bwAccent),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    // The null content description marks the icon as decorative. The text beside
                    // it carries the button's meaning.
                    Icon(Icons.Filled.MusicNote, null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Musik Studio", color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }

                // Separates the buttons from the feed section that follows.
                Spacer(Modifier.height(24.dp))

                // ── Meine Beiträge ────────────────────────────────────────────────────────
                ProfileFeedScreen()

                // Separates the feed from the account and settings menus.
                Spacer(Modifier.height(24.dp))

                // ── Konto ─────────────────────────────────────────────────────────────────
                Column(modifier = Modifier.padding(horizontal = 16.dp),
                       horizontalAlignment = Alignment.Start) {
                    // ProfileMenuSection receives the title and a content lambda, and
                    // KontoMenuContent fills it with state first, then model.
                    ProfileMenuSection("Konto") {
                        KontoMenuContent(state, model)
                    }
                    // Gap between the two menu sections.
                    Spacer(Modifier.height(16.dp))

                    // ── Einstellungen ─────────────────────────────────────────────────────
                    ProfileMenuSection("Einstellungen") {
                        // This call takes model first and state second, the reverse of
                        // KontoMenuContent, so take care when editing either call.
                        EinstellungenMenuContent(model, state)
                    }

                    // Larger gap before the logout button than between the menu sections.
                    Spacer(Modifier.height(24.dp))

                    // ── Abmelden ──────────────────────────────────────────────────────────
                    Button(
                        onClick = { model.showLogoutAlert() },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(containerColor = bwDanger.copy(alpha=0.15f), contentColor = bwDanger),
                    ) { Text("Abmelden", fontWeight = FontWeight.SemiBold, fontSize = 15.sp) }

                    // The error appears only when non-null and sits at the very end of the scroll
                    // content, below logout, so it can be off screen when it is set.
                    state.value.error?.let { err ->
                        Spacer(Modifier.height(12.dp))
                        // Centred text in danger colour. It disappears when state.error becomes
                        // null again.
                        Text(err, color = bwDanger, fontSize = 13.sp, textAlign = TextAlign.Center)
                    }
                }
            }
}
