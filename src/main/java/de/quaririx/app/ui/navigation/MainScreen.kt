/*
 * Draws the logged-in scaffold and switches among six tab screens through local state, without
 * navigation: changing tabs never touches the back stack, while each callback passed in leads
 * elsewhere through the caller. One saved string, the selected tab's route, drives both the bottom
 * bar's highlight and the when block that picks the content. The tab list is rebuilt on each
 * composition.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DynamicFeed
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.DynamicFeed
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.screens.chats.ChatsScreen
import de.quaririx.app.ui.screens.community.CommunityTwoPaneScreen
import de.quaririx.app.ui.screens.feed.FeedScreen
import de.quaririx.app.ui.screens.profile.ProfileScreen
import de.quaririx.app.ui.screens.streams.StreamsTwoPaneScreen
import de.quaririx.app.ui.screens.wallet.WalletScreen
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * Main scaffold after login: top bar with search, upload, notifications and the live feed, bottom
 * tabs (TabItem routes), and the selected tab's screen. The selected tab is saved with the "main"
 * back-stack entry, so it is kept when a pushed screen returns.
 */
@Composable
fun MainScreen(
    windowSizeClass: WindowSizeClass,
    onLogout: () -> Unit,
    onStreamFeed: (String) -> Unit,
    onDmChat: (String) -> Unit,
    onGlobe: () -> Unit,
    onStartLive: () -> Unit,
    onWatch: (String) -> Unit = {},
    onSearch: () -> Unit = {},
    onUpload: () -> Unit = {},
    onNotifications: () -> Unit = {},
    onLiveFeed: () -> Unit = {},
) {
    // This order is the bottom bar's order; each route also needs a branch in the when below, or
    // selecting it shows an empty box.
    val tabs = listOf(
        TabItem(Route.Streams.path, "Streams", Icons.Outlined.Waves, Icons.Filled.Waves),
        TabItem(Route.Feed.path, "Feed", Icons.Outlined.DynamicFeed, Icons.Filled.DynamicFeed),
        TabItem(Route.Community.path, "Community", Icons.Outlined.Groups, Icons.Filled.Groups),
        TabItem(Route.Chats.path, "Chats", Icons.Outlined.ChatBubbleOutline, Icons.Filled.ChatBubble),
        TabItem(Route.Wallet.path, "Wallet", Icons.Outlined.AccountBalanceWallet, Icons.Filled.AccountBalanceWallet),
        TabItem(Route.Profile.path, "Profil", Icons.Outlined.Person, Icons.Filled.Person),
    )
    // rememberSaveable keeps the route string in saved state, so it also survives configuration
    // changes; it starts on Streams.
    var selectedRoute by rememberSaveable { mutableStateOf(Route.Streams.path) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("QuariRix", color = bwAccent, fontSize = 20.sp, fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onSearch) {
                        // The top-bar buttons call the caller's callbacks directly; with the
                        // default {} a tap does nothing.
                        Icon(Icons.Filled.Search, contentDescription = "Suche", tint = bwText)
                    }
                    IconButton(onClick = onLiveFeed) {
                        Icon(Icons.Filled.PlayCircle, contentDescription = "Live-Feed", tint = bwText)
                    }
                    IconButton(onClick = onUpload) {
                        Icon(Icons.Filled.CloudUpload, contentDescription = "Hochladen", tint = bwText)
                    }
                    IconButton(onClick = onNotifications) {
                        Icon(Icons.Filled.Notifications, contentDescription = "Benachrichtigungen", tint = bwText)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bwBackground)
            )
        },
        bottomBar = {
            NavigationBar(containerColor = bwSurface) {
                // An item is selected when its route equals the saved one; a click only updates
                // that state, which recomposes both the bar and the content.
                tabs.forEach { tab ->
                    val selected = tab.route == selectedRoute
                    // indicatorColor is the accent at 15% alpha, drawn behind the selected icon.
                    NavigationBarItem(
                        selected = selected,
                        onClick = { selectedRoute = tab.route },
                        icon = { Icon(if (selected) tab.iconSelected else tab.icon, contentDescription = null) },
                        label = { Text(tab.label, fontSize = 10.sp, maxLines = 1) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = bwAccent,
                            selectedTextColor = bwAccent,
                            unselectedIconColor = bwText2,
                            unselectedTextColor = bwText2,
                            indicatorColor = bwAccent.copy(alpha = 0.15f)
                        )
                    )
                }
            }
        },
        containerColor = bwBackground
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // There is no else branch, so a route that matches no tab draws nothing.
            when (selectedRoute) {
                // Only the room's username is passed on to onStreamFeed.
                Route.Streams.path -> StreamsTwoPaneScreen(
                    windowSizeClass = windowSizeClass,
                    onNavigateToWatch = { room -> onStreamFeed(room.username) },
                    onNavigateToStreamSetup = onStartLive
                )
                Route.Feed.path -> FeedScreen(onNavigateToWatch = onWatch)
                // Only Streams and Community receive windowSizeClass.
                Route.Community.path -> CommunityTwoPaneScreen(windowSizeClass, onNavigateToGlobe = onGlobe)
                Route.Chats.path -> ChatsScreen(onDmChat = onDmChat)
                Route.Wallet.path -> WalletScreen()
                // Logout is reached from the Profile tab; MainRoute maps it to Login with Main
                // popped.
                Route.Profile.path -> ProfileScreen(onLogout = onLogout)
            }
        }
    }
}
