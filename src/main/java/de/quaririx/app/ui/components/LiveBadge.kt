/*
 * Draws a small red pill with a white dot and the text "LIVE", as a fixed indicator with no
 * parameters.
 */
package de.quaririx.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LiveBadge() {
    // The 50 dp corner radius is more than half the badge height, so both ends are fully round;
    // clip comes before background so the red takes that shape, and padding after it sits inside.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(50.dp)).background(Color(0xFFFF2D55)).padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // A 5 dp white circle, kept 4 dp from the text by the row's spacing.
        Box(Modifier.size(5.dp).clip(CircleShape).background(Color.White))
        Text("LIVE", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
