/*
 * Draws one lazy-list row for a restream target: its icon, its name and a switch for its active
 * flag. The class holds a shared SnapshotStateList. Item reads the entry at idx and, on toggle,
 * writes a copy back at the same index, so everything reading that list recomposes. Item is an
 * extension on LazyItemScope, so it can only be called from inside a lazy list's item content.
 */
package de.quaririx.app.ui.screens.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.ui.theme.bwAccent
import de.quaririx.app.ui.theme.bwSurface
import de.quaririx.app.ui.theme.bwText
import de.quaririx.app.ui.theme.bwText2

/**
 * The list is shared with the caller, and toggles from this row write into it directly.
 */
internal class RestreamTargetItem(
    private val targets: SnapshotStateList<RestreamTarget>
) {

    @Composable
    fun LazyItemScope.Item(idx: Int) {
        // idx must lie in 0 until targets.size, or this throws IndexOutOfBoundsException; reading
        // it here also subscribes the row to changes at that index.
        val target = targets[idx]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(bwSurface)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription leaves the icon unlabelled for accessibility, so the name
            // text carries its meaning.
            Icon(target.icon, null, tint = bwAccent, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the name all width not used by the icon and switch, which pushes
            // the switch to the row's end.
            Text(
                target.name,
                color = bwText,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f)
            )
            // copy keeps name and icon from the entry read at composition and changes only active.
            Switch(
                checked = target.active,
                // Replace the list entry so the snapshot list notices the change
                onCheckedChange = { targets[idx] = target.copy(active = it) },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = bwAccent,
                    checkedTrackColor = bwAccent.copy(alpha = 0.3f),
                    uncheckedThumbColor = bwText2,
                    uncheckedTrackColor = bwSurface,
                )
            )
        }
    }

}
