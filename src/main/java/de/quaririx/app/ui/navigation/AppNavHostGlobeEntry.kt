package de.quaririx.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.quaririx.app.ui.screens.community.CommunityViewModel
import de.quaririx.app.ui.screens.community.GlobeExplorerScreen

class AppNavHostGlobeEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // hiltViewModel() is scoped to this back-stack entry: created on entry, cleared once
        // popped.
        val communityViewModel: CommunityViewModel = hiltViewModel()
        val state by communityViewModel.state.collectAsState()
        GlobeExplorerScreen(
            communities = state.communities,
            onJoinCommunity = { community ->
                communityViewModel.selectCommunity(community)
                navController.popBackStack()
            },
            onBack = { navController.popBackStack() }
        )
    }
}
