/*
 * Binds MainScreen's callbacks to navigation: logout goes to Login, and every other action pushes
 * a destination on top of Main, some with a username built into the path.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MainRoute(
    private val windowSizeClass: WindowSizeClass,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        MainScreen(
            windowSizeClass = windowSizeClass,
            onLogout = {
                navController.navigate(Route.Login.path) {
                    // Popping Main inclusively empties the back stack under Login, so Back after
                    // logout leaves the app instead of reopening Main.
                    popUpTo(Route.Main.path) { inclusive = true }
                }
            },
            onStreamFeed = { roomUsername ->
                navController.navigate("stream_feed/$roomUsername")
            },
            onDmChat = { username ->
                navController.navigate("dm-chat/$username")
            },
            onGlobe = { navController.navigate(Route.Globe.path) },
            onStartLive = { navController.navigate(Route.StreamSetup.path) },
            onWatch = { roomUsername -> navController.navigate("watch/$roomUsername") },
            onSearch = { navController.navigate(Route.Search.path) },
            onUpload = { navController.navigate(Route.Upload.path) },
            onNotifications = { navController.navigate(Route.Notifications.path) },
            onLiveFeed = { navController.navigate(Route.StreamFeed.PATTERN_ROOT) }
        )
    }
}
