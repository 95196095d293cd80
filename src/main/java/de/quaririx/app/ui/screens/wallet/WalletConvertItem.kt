/*
 * Draws one clickable wallet card whose whole row calls convertFunken on the given
 * WalletViewModel, showing a swap badge, a title with a rate caption, and a trailing chevron.
 */
package de.quaririx.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.quaririx.app.ui.theme.bwCard
import de.quaririx.app.ui.theme.bwRunen
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

// Konvertieren-Kachel (Funken → Runen)
@Composable
private fun LazyItemScope.WalletConvertItem(viewModel: WalletViewModel) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = bwCard)) {
        // The clickable sits between fillMaxWidth and padding, so the tap area and ripple span the
        // full card width including the 16 dp inset; putting padding first would shrink it.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { viewModel.convertFunken() }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 40 dp circle uses bwRunen at 20% alpha, a pale shade of the icon's own tint.
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).background(bwRunen.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                // The content description is null, so screen readers take the meaning from the
                // texts in the row.
                Icon(Icons.Default.SwapHoriz, null, tint = bwRunen, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the texts all width left after the badge, the 12 dp spacer and the
            // chevron, which pushes the chevron to the right edge.
            Column(Modifier.weight(1f)) {
                Text("Funken konvertieren", color = bwText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The rate is fixed text and is not read from viewModel.
                Text("200 Funken = 1 Rune", color = bwText2, fontSize = 13.sp)
            }
            Icon(Icons.Default.ChevronRight, null, tint = bwText2)
        }
    }
}
