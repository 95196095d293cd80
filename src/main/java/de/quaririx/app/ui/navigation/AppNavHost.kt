/*
 * Builds the app's single navigation graph by mapping route strings to route objects and
 * destination functions. A watched force-login flag resets the graph to Login. The Login and Main
 * destinations disconnect and connect the optional call manager, so its connection follows the
 * session through the graph. The nav controller, the shared auth view model and the call manager
 * are passed into the routes that need them.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import de.quaririx.app.ui.screens.auth.AuthViewModel
import de.quaririx.app.ui.screens.call.CallManager

/**
 * Root NavHost der App.
 *
 * WindowSizeClass wird direkt als Parameter uebergeben.
 *
 * forceLogin: navigiert zurueck zu LOGIN und leert den Backstack.
 * onForceLoginHandled: Callback, nachdem forceLogin verarbeitet wurde.
 */
@Composable
fun AppNavHost(
    windowSizeClass: WindowSizeClass,
    navController: NavHostController = rememberNavController(),
    authViewModel: AuthViewModel = hiltViewModel(),
    forceLogin: Boolean = false,
    onForceLoginHandled: () -> Unit = {},
    callManager: CallManager? = null,
    onCallStart: () -> Unit = {}
) {
    // forceLogin navigiert zu LOGIN und leert den Backstack.
    LaunchedEffect(forceLogin) {
        // The effect restarts only when forceLogin changes, so a flag that stays true acts once;
        // onForceLoginHandled lets the caller clear it, so a later true fires again.
        if (forceLogin) {
            // Clearing inclusively means Back cannot return to screens of the ended session.
            navController.navigate(Route.Login.path) { popUpTo(0) { inclusive = true } }
            onForceLoginHandled()
        }
    }
    // A fresh launch always opens Login; Main is reached only by navigating there.
    NavHost(navController = navController, startDestination = Route.Login.path) {

        composable(Route.Login.path) {
            // Login shows after a logout or a forced logout: the chat socket closes with the session.
            LaunchedEffect(Unit) { callManager?.disconnect() }
            LoginRoute(navController, authViewModel)(this, it)
        }
        // Register, Guest and Login all receive the one authViewModel obtained above, so they
        // share auth state.
        composable(Route.Register.path) { with(RegisterRoute(navController, authViewModel)) { Content(it) } }
        composable(Route.Guest.path) { with(GuestLoginRoute(navController, authViewModel)) { invoke(it) } }
        composable(Route.Main.path) {
            // Every login path ends here; the chat socket stays connected until the next logout.
            LaunchedEffect(Unit) { callManager?.connect() }
            // Only Main receives windowSizeClass.
            with(MainRoute(windowSizeClass, navController)) { invoke(it) }
        }
        composable(Route.Globe.path) { with(GlobeRoute(navController)) { invoke(it) } }
        composable(Route.Notifications.path) { with(NotificationsRoute(navController)) { invoke(it) } }
        composable(Route.Search.path) { SearchDestination(navController, it) }
        composable(Route.Upload.path) { UploadDestination(navController, it) }
        // With no callManager given, the chat route receives null.
        composable(
            Route.DMChat.PATTERN,
            arguments = listOf(navArgument("username") { type = NavType.StringType })
        ) { DMChatRoute(navController, callManager, onCallStart)(this, it) }
        composable(Route.StreamSetup.path) { StreamSetupRoute(navController)(this, it) }
        // Title is a required path segment, while category and rating are optional query values;
        // "host-stream/Quiz" yields category "normal" and rating "FSK0".
        composable(
            "host-stream/{title}?category={category}&rating={rating}",
            arguments = listOf(
                navArgument("title") { type = NavType.StringType },
                navArgument("category") { type = NavType.StringType; defaultValue = "normal" },
                navArgument("rating") { type = NavType.StringType; defaultValue = "FSK0" }
            )
        ) { with(HostStreamRoute(navController)) { Content(it) } }
        composable(
            Route.Watch.PATTERN,
            arguments = listOf(navArgument("roomId") { type = NavType.StringType })
        ) { with(WatchRoute(navController)) { Content(it) } }
        composable(
            Route.StreamFeed.PATTERN,
            arguments = listOf(navArgument("roomId") { type = NavType.StringType })
        ) { with(StreamFeedRoute(navController)) { Content(it) } }
        // The feed without a roomId is registered separately and handled by its own default route.
        composable(Route.StreamFeed.PATTERN_ROOT) { with(StreamFeedDefaultRoute(navController)) { Content(it) } }
    }
}
