/*
 * Shows the globe explorer over the communities held by the Community tab's view model; a pick
 * joins and selects that community, then pops back.
 */
package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.community.CommunityViewModel
import de.quaririx.app.ui.screens.community.GlobeExplorerScreen

class GlobeRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The Community tab's view model, scoped to the "main" entry: the pick outlives this
        // entry's pop and the tab opens it.
        val mainEntry = remember(backStackEntry) { navController.getBackStackEntry(Route.Main.path) }
        // The lookup above throws IllegalArgumentException when no "main" entry is on the back
        // stack, so this screen works only when it is opened above Main.
        val communityViewModel: CommunityViewModel = hiltViewModel(mainEntry)
        // collectAsState redraws the list each time the view model's state changes.
        val state by communityViewModel.state.collectAsState()
        GlobeExplorerScreen(
            communities = state.communities,
            onSelect = { community ->
                communityViewModel.joinAndSelect(community)
                navController.popBackStack()
            },
            onBack = { navController.popBackStack() }
        )
    }
}
