/*
 * Runs a full-screen vertical pager over the streams collected from StreamFeedViewModel. It shows
 * a spinner during the first load, a notice when there are no streams, and a back button drawn
 * over everything. Pages do not own WebViews: a pool of three is created once and shared by page
 * index modulo three. Each page moves its pooled WebView into its own AndroidView and loads a
 * watch URL only when the WebView's tag names a different room. Two DisposableEffects tie the
 * screen's lifetime to the system bars and to the pool.
 */
package de.quaririx.app.ui.screens.watch

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.data.model.Room
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.components.LiveBadge
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwText2

/**
 * Full-screen feed of the live rooms, one room per page, swiped vertically. It opens on the room
 * whose username is [feedRoomId]; "" or a room that is not live opens the first room. Three pooled
 * WebViews show the pages' watch pages.
 */
@Composable
fun StreamFeedScreen(
    feedRoomId: String,
    onBack: () -> Unit,
    viewModel: StreamFeedViewModel = hiltViewModel()
) {
    val streams by viewModel.streams.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current
    val view = LocalView.current

    // System bars are hidden while the feed is open and come back when it leaves.
    DisposableEffect(Unit) {
        // Without an Activity context there is no window, so the effect returns NoopDisposable and
        // leaves the bars as they are.
        val window = (context as? Activity)?.window ?: return@DisposableEffect NoopDisposable()
        val controller = WindowCompat.getInsetsController(window, view)
        // The old behaviour is read before it is changed, then handed to
        // RestoreSystemBarsDisposable along with the controller.
        val prevBehavior = controller.systemBarsBehavior
        // With transient bars, a swipe from the edge shows the bars briefly over the feed.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        RestoreSystemBarsDisposable(controller, prevBehavior)
    }

    // The current page and its two neighbours each use their own slot (page % 3).
    val webViewPool = remember { Array(3) { WebView(context).also { initStreamWebView(it, viewModel.jwt) } } }
    // The pool is remembered once, so every page reuses these three WebViews for the screen's
    // lifetime. Each one is passed to initStreamWebView with the view model's jwt when it is
    // created. WebViewPoolDisposable receives the whole pool when the screen leaves composition.
    DisposableEffect(Unit) { WebViewPoolDisposable(webViewPool) }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The spinner shows only while loading with an empty list. Once streams exist, a reload
        // keeps showing the pager.
        if (isLoading && streams.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = bwAccent)
        } else if (streams.isEmpty()) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.CellTower, contentDescription = null, modifier = Modifier.size(48.dp), tint = bwText2.copy(alpha = 0.5f))
                Spacer(Modifier.height(12.dp))
                Text("Kein Stream aktiv", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        } else {
            // indexOfFirst gives -1 when no username matches, and coerceAtLeast(0) turns that into
            // page 0. For example, with streams a, b and c, feedRoomId "b" starts on page 1 and
            // "x" starts on page 0.
            val startPage = streams.indexOfFirst { it.username == feedRoomId }.coerceAtLeast(0)
            // initialPage counts only when the pager state is first remembered, so later changes
            // to feedRoomId do not move the pager. The page count lambda, by contrast, follows
            // streams.size.
            val pagerState = rememberPagerState(initialPage = startPage) { streams.size }
            VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                val room = streams[page]
                // For example, current page 5 uses slot 2, and its neighbours 4 and 6 use slots 1
                // and 0. Moving on to page 7 reuses page 4's slot 1.
                val slot = page % webViewPool.size
                // Used as the effect key, so the effect reruns each time this page becomes the
                // current page or stops being it.
                val isCurrentPage = page == pagerState.currentPage
                // A neighbour's slot is set up afresh before it shows its room; the page being
                // watched is left alone.
                LaunchedEffect(isCurrentPage) { initPooledWebView(isCurrentPage, webViewPool, slot, viewModel) }
                StreamFeedPage(room, webViewPool[slot])
            }
        }
        IconButton(
            onClick = onBack,
            modifier = Modifier.statusBarsPadding().padding(8.dp)
        ) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Zurück", tint = Color.White)
        }
    }
}

/**
 * Draws one page: the pooled WebView filling the page, and a room info row over a dark bottom
 * scrim.
 */
@Composable
private fun StreamFeedPage(room: Room, webView: WebView) {
    Box(modifier = Modifier.fillMaxSize()) {
        // factory runs once for each AndroidView. The WebView must first leave any old parent,
        // because an Android View can have only one parent and adding it to a second one throws.
        AndroidView(
            // A pooled WebView may still hang in the page that used its slot before.
            factory = { (webView.parent as? ViewGroup)?.removeView(webView); webView },
            // The tag remembers which room the WebView shows, so it loads only when the room
            // changes.
            update = { wv ->
                if (wv.tag != room.username) {
                    // The tag is set before loadUrl, so a recomposition with the same room skips
                    // the load. A pooled WebView that is handed a different room reloads.
                    wv.tag = room.username
                    wv.loadUrl(room.watchUrl)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Room info over a bottom scrim.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                .navigationBarsPadding()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // firstOrNull covers an empty display name, in which case the avatar falls back to
            // 'W'.
            AvatarImage(url = room.avatarUrl, size = 44.dp, fallbackChar = room.effectiveDisplayName.firstOrNull() ?: 'W')
            Column(modifier = Modifier.weight(1f)) {
                Text(room.effectiveDisplayName, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(
                    room.title ?: "@${room.username}",
                    color = Color.White.copy(alpha = 0.78f),
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                LiveBadge()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.White)
                    Spacer(Modifier.width(4.dp))
                    Text("${room.viewerCount}", color = Color.White, fontSize = 12.sp)
                }
            }
        }
    }
}
