/*
 * Holds every argument of one ProfileMenuRow call behind a function of composer and flags, so the
 * row can be composed again later; invoking it passes each stored field, unchanged, to
 * profileMenuRowRestart.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Captures every argument of one menu row, so calling it with a composer and flags re-runs
 * profileMenuRowRestart with identical inputs.
 */
class ProfileMenuRowRestartLambda(
    val icon: ImageVector,
    val color: Long,
    val title: String,
    val text: String?,
    val textColor: Long,
    val onClick: () -> Unit,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        profileMenuRowRestart(
            icon,
            color,
            title,
            text,
            textColor,
            onClick,
            changed,
            defaults,
            composer,
            flags,
        )
    }
}
