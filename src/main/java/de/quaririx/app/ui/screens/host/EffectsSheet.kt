/*
 * Bottom sheet listing EffectSystemViewModel's effect catalogue for the outgoing live picture. It
 * observes three flows: the catalogue, the runtime engine's applied effects and an error message.
 * Each row's on/off look is redrawn from the applied list, and taps go back to the view model as
 * apply or remove. The sheet keeps no state of its own, so closing and reopening it shows whatever
 * the engine still has applied.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.EffectMode
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwDanger
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2
import de.quaririx.app.ui.viewmodel.EffectSystemViewModel

/**
 * The host's effects: the catalogue's effects for the outgoing live picture; a tap applies an
 * effect, a second tap removes it.
 */
@Composable
internal fun EffectsSheet(viewModel: EffectSystemViewModel, onDismiss: () -> Unit) {
    val effects by viewModel.effects.collectAsState()
    val applied by viewModel.runtimeEngine.appliedEffects.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    // Keyed on the view model, so the catalogue is requested each time the sheet enters
    // composition, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.loadCatalog(EffectMode.LIVE_OUTBOUND) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = bwCard,
        dragHandle = { BottomSheetDefaults.DragHandle(color = bwText2) },
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Text("Effekte", color = bwText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // joinToString separates names with ", " by default; for example, two applied effects
            // read "Aktiv: A, B".
            Text(
                if (applied.isEmpty()) "Kein Effekt aktiv" else "Aktiv: " + applied.joinToString { it.manifest.name },
                color = bwText2,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
            // An effect counts as on when any applied entry has the same id. Matching is by id
            // only, because applied entries carry their own manifest rather than the catalogue
            // object.
            effects.forEach { effect ->
                val on = applied.any { it.id == effect.id }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (on) bwAccent.copy(alpha = 0.25f) else bwSurface)
                        .clickable {
                            // Clearing first removes the message from an earlier attempt, so any
                            // error shown afterwards belongs to this tap.
                            viewModel.clearError()
                            if (on) viewModel.remove(effect.id) else viewModel.apply(effect)
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(effect.name, color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        effect.description?.let { Text(it, color = bwText2, fontSize = 12.sp) }
                    }
                    Text(if (on) "An" else "Aus", color = if (on) bwAccent else bwText2, fontSize = 13.sp)
                }
            }
            // Stays below the list until the next row tap clears it.
            error?.let { Text(it, color = bwDanger, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}
