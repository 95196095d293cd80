package de.quaririx.app.ui.screens.community

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import de.quaririx.app.data.model.Community

/**
 * Holds one planet's values so the composable call can run later, once a composer is supplied.
 */
internal class GlobeExplorerScreenLambda8(
    private val receiver: BoxScope,
    private val community: Community,
    private val planetOffsetX: Float,
    private val planetOffsetY: Float,
    private val planetWidth: Float,
    private val planetHeight: Float,
    private val rowIndex: Int,
    private val planetColorA: Long,
    private val planetColorB: Long,
    private val isSelected: Boolean,
    private val onClick: Function0<*>,
    private val ringIdx: Int,
    private val i: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 an Int. Any other type throws ClassCastException before the
     * call runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return globeExplorerScreenLambda8(
            receiver, community, planetOffsetX, planetOffsetY, planetWidth, planetHeight,
            rowIndex, planetColorA, planetColorB, isSelected, onClick,
            ringIdx, i, p1 as Composer, p2 as Int
        )
    }
}
