/*
 * Composes the wallet tab from the view model's uiState. It draws a pull-to-refresh list whose
 * indicator follows isLoading, plus whichever sheets the showShop, showTransfer and showGiftSend
 * flags turn on. It also watches purchaseRequest and forwards each product id, together with the
 * hosting activity, to launchPurchase.
 */
package de.quaririx.app.ui.screens.wallet

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import de.quaririx.app.ui.theme.bwBackground

/**
 * Wallet tab: balances, daily Funken, converting, transactions; opens the shop, the transfer and the
 * gift sheet over itself.
 */
@Composable
fun WalletScreen(viewModel: WalletViewModel = hiltViewModel()) {
    // Kept as a State rather than unwrapped, so it can be handed on to WalletPullToRefreshContent,
    // whose sections, such as WalletHeader, take a State.
    val state = viewModel.uiState.collectAsState()
    val activity = LocalContext.current.findActivity()

    // Play's purchase sheet needs the activity, which only the screen holds.
    val purchaseRequest by viewModel.purchaseRequest.collectAsState()
    // Keyed on the request, so the effect reruns only when purchaseRequest changes. A null request
    // or a missing activity starts nothing.
    LaunchedEffect(purchaseRequest) {
        val productId = purchaseRequest
        if (productId != null && activity != null) viewModel.launchPurchase(activity, productId)
    }

    PullToRefreshBox(
        isRefreshing = state.value.isLoading,
        onRefresh = { viewModel.loadData() },
        modifier = Modifier.fillMaxSize().background(bwBackground)
    ) {
        WalletPullToRefreshContent(state, viewModel)
    }

    // Each flag is checked on its own, so several sheets are composed at once if several flags are
    // true.
    if (state.value.showShop) {
        ShopScreen(viewModel = viewModel, onDismiss = { viewModel.setShowShop(false) })
    }
    if (state.value.showTransfer) {
        TransferSheet(viewModel = viewModel, onDismiss = { viewModel.setShowTransfer(false) })
    }
    if (state.value.showGiftSend) {
        GiftSendSheet(viewModel = viewModel, onDismiss = { viewModel.setShowGiftSend(false) })
    }
}

/**
 * Follows baseContext through ContextWrapper layers until it reaches an Activity, and returns null
 * if the chain ends at any other context.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
