/*
 * Shows communities as planets that orbit a central globe on four elliptical rings, over a random
 * star field. Each ring keeps a rotation angle in its own state. A looping coroutine advances
 * these angles about every 16 ms, and horizontal drags add to them, so the planets are laid out
 * again on every change. Tapping a planet only stores it as the selection, which opens an info
 * panel. The panel's button is the one place that calls onSelect.
 */
package de.quaririx.app.ui.screens.community

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.quaririx.app.data.model.Community
import de.quaririx.app.ui.components.AvatarImage
import de.quaririx.app.ui.theme.wbTextPrimary
import de.quaririx.app.ui.theme.wbTextSecondary
import de.quaririx.app.ui.theme.wbTextTertiary
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// ── Hilfsklassen ─────────────────────────────────────────────────────────────

private data class OrbitRing(val radiusX: Float, val radiusY: Float, val speed: Float, val maxPlanets: Int)
/**
 * Positions are fractions of the canvas size (0..1), so they scale to any screen. The radius runs
 * from 0.3 to 2.3 px and the alpha from 0.15 to 0.85.
 */
private data class Star(val x: Float, val y: Float, val size: Float, val alpha: Float)

/**
 * Each pair is (bright, dark). The bright color is a planet gradient's center and also serves for
 * borders, member-count text and the join button. The dark color is the gradient's outer edge.
 */
private val planetPalette = listOf(
    Color(0xFF1BA1FF) to Color(0xFF003388),
    Color(0xFF8951FF) to Color(0xFF1A0055),
    Color(0xFFFF5E7A) to Color(0xFF550015),
    Color(0xFF3CE6A8) to Color(0xFF004433),
    Color(0xFFE8B836) to Color(0xFF553A00),
    Color(0xFFFF6B35) to Color(0xFF551A00),
    Color(0xFF56E6FF) to Color(0xFF004455),
    Color(0xFFAD4EFF) to Color(0xFF2A0055),
    Color(0xFF00D4FF) to Color(0xFF002244),
    Color(0xFFFF9F1C) to Color(0xFF553300),
)

/** A planet's colors: the palette entry of its id, offset by its ring (planet and info panel alike). */
private fun planetColors(id: Int, ringIdx: Int) = planetPalette[(id + ringIdx * 3) % planetPalette.size]

/**
 * Built once when the file's top-level values are first used, so the star pattern stays the same
 * across recompositions and later visits in the same process.
 */
private val stars = List(80) {
    Star(
        x     = Random.nextFloat(),
        y     = Random.nextFloat(),
        size  = Random.nextFloat() * 2f + 0.3f,
        alpha = Random.nextFloat() * 0.7f + 0.15f
    )
}

/**
 * Radii are in pixels and speed is degrees added per tick. maxPlanets caps each ring, so together
 * the rings hold 7 + 10 + 14 + 18 = 49 communities. Any community after the 49th is left off every
 * ring.
 */
private val orbitRings = listOf(
    OrbitRing(115f, 38f, 0.045f,  7),
    OrbitRing(175f, 56f, 0.028f, 10),
    OrbitRing(235f, 74f, 0.018f, 14),
    OrbitRing(295f, 90f, 0.012f, 18),
)

// ── Hauptscreen ──────────────────────────────────────────────────────────────

@Composable
fun GlobeExplorerScreen(
    communities:    List<Community>,
    onSelect:       (Community) -> Unit,
    onBack:         () -> Unit
) {
    // One angle in degrees per ring, in orbitRings order. These states are read during
    // composition, so every change recomposes the planet layout.
    val rotations = remember { orbitRings.map { mutableFloatStateOf(0f) } }
    
    // Selection survives a change of the community list. The panel below copes with a selection
    // that is no longer on any ring.
    var dragDelta        by remember { mutableFloatStateOf(0f) }
    var selectedCommunity by remember { mutableStateOf<Community?>(null) }

    // The loop runs for as long as the screen stays in composition. delay suspends it, which lets
    // the coroutine be cancelled when the screen leaves. Angles grow without bound and are wrapped
    // only when used.
    LaunchedEffect(Unit) {
        while (true) {
            // At roughly 60 ticks a second, ring 0 turns about 0.045 × 60 ≈ 2.7° per second and
            // ring 3 about 0.7°.
            delay(16)
            orbitRings.forEachIndexed { i, ring ->
                rotations[i].floatValue += ring.speed
            }
        }
    }

    // Fills the rings in order, inner ring first, and recomputes only when the list changes. For
    // example, 20 communities split into 7, 10, 3 and 0, and the empty fourth ring then draws
    // neither an orbit nor planets.
    val distributed = remember(communities) {
        var remaining = communities
        orbitRings.map { ring ->
            val chunk = remaining.take(ring.maxPlanets)
            remaining = remaining.drop(ring.maxPlanets)
            chunk
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF030609))
            .pointerInput(Unit) {
                // consume stops other gesture handlers from also acting on the drag.
                detectDragGestures { change, drag ->
                    change.consume()
                    // Each pixel of horizontal drag turns ring i by 0.12/(i+1) degrees. Dragging
                    // 100 px right turns the rings by 12°, 6°, 4° and 3°, and dragging left gives
                    // negative angles.
                    dragDelta += drag.x * 0.18f
                    // Innere Ringe drehen beim Wischen schneller als äußere
                    rotations.forEachIndexed { i, r -> r.floatValue += drag.x * 0.12f / (i + 1) }
                }
            }
    ) {
        // Sternen-Hintergrund
        Canvas(Modifier.fillMaxSize()) {
            // Each star maps its fractions onto the current canvas size.
            stars.forEach { s ->
                drawCircle(
                    color  = Color.White.copy(alpha = s.alpha),
                    radius = s.size,
                    center = Offset(s.x * size.width, s.y * size.height)
                )
            }
            // A faint glow just above the vertical center, with a radius of 60% of the width.
            drawCircle(
                brush  = Brush.radialGradient(
                    colors = listOf(Color(0xFF1BA1FF).copy(alpha = 0.04f), Color.Transparent),
                    center = Offset(size.width * 0.5f, size.height * 0.45f),
                    radius = size.width * 0.6f
                ),
                radius = size.width * 0.6f,
                center = Offset(size.width * 0.5f, size.height * 0.45f)
            )
        }

        // The spacer weights (0.15, 1, 0.1) give the globe area 1/1.25 = 80% of the height left
        // over after the header and the panel.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBackIosNew, contentDescription = "Zurück", tint = wbTextPrimary, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("Community Explorer", color = wbTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // The count covers the whole list, including any communities that have no
                    // ring.
                    Text("${communities.size} Communities · Wische zum Drehen", color = wbTextTertiary, fontSize = 11.sp)
                }
            }

            Spacer(Modifier.weight(0.15f))

            // Globus-Bereich
            Box(
                modifier         = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Planet offsets are worked out in pixels to match the ovals drawn in pixels.
                // Converting them to dp here makes each planet land on its drawn orbit.
                val density = LocalDensity.current

                // Ovals are centered on this Box's center, which is also where the planets are
                // aligned before their offset is applied.
                Canvas(Modifier.fillMaxSize()) {
                    val cx = size.width  / 2f
                    val cy = size.height / 2f
                    orbitRings.forEachIndexed { i, ring ->
                        if (distributed[i].isNotEmpty()) {
                            // The orbit line fades outward, 0.06, 0.05, 0.04 and 0.03 for the four
                            // rings, and never drops below 0.02.
                            val alpha = (0.06f - i * 0.01f).coerceAtLeast(0.02f)
                            drawOval(
                                color   = Color(0xFF1BA1FF).copy(alpha = alpha),
                                topLeft = Offset(cx - ring.radiusX, cy - ring.radiusY),
                                size    = Size(ring.radiusX * 2f, ring.radiusY * 2f),
                                style   = Stroke(width = 0.8f)
                            )
                        }
                    }
                }

                // Box children are stacked in order, so the orbits sit beneath the globe and every
                // planet is drawn on top of it.
                GlobeCenter()

                // Planeten
                orbitRings.forEachIndexed { ringIdx, ring ->
                    val ringCommunities = distributed[ringIdx]
                    // Acts as continue for this ring only.
                    if (ringCommunities.isEmpty()) return@forEachIndexed
                    val count = ringCommunities.size
                    // Reading the state here is what ties planet recomposition to the ticking
                    // loop.
                    val rot   = rotations[ringIdx].floatValue

                    ringCommunities.forEachIndexed { idx, community ->
                        val angleDeg = (rot + idx * 360f / count) % 360f
                        val angleRad = Math.toRadians(angleDeg.toDouble())
                        val x        = cos(angleRad).toFloat() * ring.radiusX
                        val y        = sin(angleRad).toFloat() * ring.radiusY
                        // Screen y grows downward, so depth +1 is the bottom of the ellipse, which
                        // is treated as nearest the viewer.
                        val depth    = sin(angleRad).toFloat()
                        // Depth −1 gives 0.55, depth 0 gives 0.77 and depth +1 gives 0.99. The
                        // label threshold of 0.75 in PlanetItem is therefore passed only when
                        // depth > about −0.09.
                        val scale    = (1f + depth) * 0.22f + 0.55f
                        // Ranges from 0.45 at the back of the ring to 0.99 at the front.
                        val alpha    = (depth + 1f) * 0.27f + 0.45f
                        // Outer rings get smaller planets: 36, 32, 28 and 24 dp.
                        val size     = (36 - ringIdx * 4).coerceAtLeast(22)

                        // For example, id 7 on ring 2 gives (7 + 6) % 10 = 3, the fourth palette
                        // pair. Because of the ring offset, the same id gets different colors on
                        // different rings.
                        val colors   = planetColors(community.id, ringIdx)

                        PlanetItem(
                            community  = community,
                            xDp        = with(density) { x.toDp().value },
                            yDp        = with(density) { y.toDp().value },
                            scale      = scale,
                            alpha      = alpha,
                            size       = size,
                            colorA     = colors.first,
                            colorB     = colors.second,
                            isSelected = selectedCommunity?.id == community.id,
                            onClick    = remember(community) { { selectedCommunity = community } }
                        )
                    }
                }
            }

            Spacer(Modifier.weight(0.1f))

            // Info-Panel und CTA
            selectedCommunity?.let { community ->
                // The same ring offset as the tapped planet's color.
                val ringIdx   = distributed.indexOfFirst { ring -> ring.any { it.id == community.id } }.coerceAtLeast(0)
                // indexOfFirst returns −1 when the selected community is no longer on any ring,
                // and the coercion turns that into ring 0.
                val colors    = planetColors(community.id, ringIdx)

                // Only shown while a selection exists.
                Column(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(24.dp))
                            .background(Brush.linearGradient(listOf(Color(0xFF0B1630).copy(alpha = 0.97f), Color(0xFF0F1A40).copy(alpha = 0.97f))))
                            .border(1.dp, colors.first.copy(alpha = 0.4f), RoundedCornerShape(24.dp))
                    ) {
                        Row(
                            modifier              = Modifier.fillMaxWidth().padding(16.dp),
                            verticalAlignment     = Alignment.CenterVertically
                        ) {
                            // The avatar circle repeats the planet's gradient, so the panel
                            // matches the tapped planet.
                            Box(
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(CircleShape)
                                    .background(Brush.radialGradient(listOf(colors.first.copy(alpha = 0.55f), colors.second)))
                                    .border(1.5.dp, colors.first.copy(alpha = 0.7f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // Without an avatar URL, the panel shows up to two initials, where
                                // the planet shows one.
                                if (community.avatarUrl != null) {
                                    AvatarImage(
                                        url         = community.avatarUrl,
                                        size        = 52.dp,
                                        fallbackChar = community.name.firstOrNull() ?: 'C'
                                    )
                                } else {
                                    Text(community.name.take(2).uppercase(), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                                }
                            }
                            Spacer(Modifier.width(14.dp))
                            Column(Modifier.weight(1f)) {
                                Text(community.name, color = wbTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                // The description line is left out entirely when it is null, and
                                // long text is cut after two lines.
                                community.description?.let { Text(it, color = wbTextSecondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
                                Text("${community.memberCount} Mitglieder", color = colors.first, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // The button's container is transparent and its padding is zero, so the
                    // gradient Box inside fills the whole pill shape.
                    Button(
                        onClick  = remember(community, onSelect) { { onSelect(community) } },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape    = RoundedCornerShape(50.dp),
                        colors   = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.horizontalGradient(listOf(colors.first, colors.first.copy(alpha = 0.75f))),
                                    RoundedCornerShape(50.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Community beitreten →", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // This Spacer is the last expression in let, which makes let return a non-null
                // Unit. The elvis hint below is therefore shown only when nothing is selected.
                Spacer(Modifier.height(16.dp))
            } ?: Text("Tippe auf einen Planeten", color = wbTextTertiary, fontSize = 13.sp, modifier = Modifier.padding(bottom = 24.dp))
        }
    }
}

/**
 * A pulsing glow disc behind an 80 dp sphere with faint grid lines and a centered label. It needs
 * no input and keeps its own animation state.
 */
@Composable
private fun GlobeCenter() {
    val inf   = rememberInfiniteTransition(label = "globe_pulse")
    // Alpha eases from 0.15 to 0.35 over 2 s and then back, a 4 s cycle.
    val glowA by inf.animateFloat(0.15f, 0.35f, infiniteRepeatable(tween(2000, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "ga")

    Box(contentAlignment = Alignment.Center) {
        // Declared before the sphere, so the glow lies beneath it and shows as a halo 20 dp wide
        // around it.
        Box(
            modifier = Modifier
                .size(120.dp)
                .background(
                    Brush.radialGradient(listOf(Color(0xFF1BA1FF).copy(alpha = glowA), Color.Transparent)),
                    CircleShape
                )
        )
        Box(
            modifier = Modifier
                .size(80.dp)
                .shadow(32.dp, CircleShape, ambientColor = Color(0xFF1BA1FF).copy(alpha = 0.5f))
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(Color(0xFF2A6DFF), Color(0xFF0033AA), Color(0xFF001155))
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val cx  = size.width  / 2f
                val cy  = size.height / 2f
                val r   = size.minDimension / 2f
                val lc  = Color.White.copy(alpha = 0.1f)
                // Breitengrade
                for (i in 1..3) {
                    // yOff is a quarter, a half and three quarters of the radius.
                    val yOff = r * (i / 4f)
                    // Half-width of the circle at height yOff, that is sqrt(r² − yOff²). For i = 1
                    // this is about 0.97r, and for i = 3 about 0.66r.
                    val w    = r * cos(asin((yOff / r).toDouble())).toFloat()
                    // Every ellipse is centered on cy, with a vertical radius of 0.3·yOff. For i =
                    // 1 it is 0.15r tall and for i = 3 it is 0.45r tall.
                    drawOval(lc, Offset(cx - w, cy - 0.3f * yOff), Size(w * 2, 0.6f * yOff), style = Stroke(1f))
                }
                // Längengrade
                for (i in 0..2) {
                    // Angles of 0°, 60° and 120°, converted to radians.
                    val a = i * 60.0 * (PI / 180)
                    val w = (r * cos(a)).toFloat()
                    // All ellipses span the full height. At 0° the ellipse is the full circle, and
                    // at 60° its half-width is r/2.
                    drawOval(lc, Offset(cx - w, cy - r), Size(w * 2, r * 2), style = Stroke(1f))
                }
            }
            Text("WB", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Draws one planet, plus its name when it is near the front. The caller computes position, scale,
 * alpha and colors every frame. This composable only adds the animated selection glow and forwards
 * taps.
 */
@Composable
private fun BoxScope.PlanetItem(
    community:  Community,
    xDp:        Float, 
    yDp:        Float,
    scale:      Float, 
    alpha:      Float, 
    size:       Int,
    colorA:     Color, 
    colorB:     Color, 
    isSelected: Boolean,
    onClick:    () -> Unit            
) {
    // Passed with indication = null, so taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Over 300 ms this moves the shadow elevation between 4 dp and 12 dp when the selection
    // changes.
    val selectedGlow by animateFloatAsState(if (isSelected) 1f else 0f, tween(300), label = "sel")

    // The layer scales and fades the drawing without changing layout size. The extra 20 dp of
    // width gives the name label room past the circle.
    Column(
        modifier = Modifier
            .offset(x = xDp.dp, y = yDp.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale; this.alpha = alpha }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .width((size + 20).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(size.dp)
                .shadow(
                    elevation    = (8 * selectedGlow + 4).dp,
                    shape        = CircleShape,
                    ambientColor = colorA.copy(alpha = 0.5f)
                )
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(listOf(colorA.copy(alpha = 0.85f), colorB))
                )
                .then(
                    if (isSelected)
                        Modifier.border(1.5.dp, colorA, CircleShape)
                    else
                        Modifier.border(0.5.dp, colorA.copy(alpha = 0.3f), CircleShape)
                ),
            contentAlignment = Alignment.Center
        ) {
            // AvatarImage falls back to the first letter, or 'C' when the name is empty.
            if (community.avatarUrl != null) {
                AvatarImage(
                    url         = community.avatarUrl,
                    size        = size.dp,
                    fallbackChar = community.name.firstOrNull() ?: 'C'
                )
            } else {
                // The initial's font size follows the planet: 36 dp gives about 13 sp.
                Text(community.name.take(1).uppercase(), color = Color.White, fontSize = (size * 0.36f).sp, fontWeight = FontWeight.ExtraBold)
            }
        }

        // The name appears only on planets in roughly the front half of the ring, which keeps
        // small, faded planets at the back unlabeled.
        if (scale > 0.75f) {
            Spacer(Modifier.height(3.dp))
            Text(
                text       = community.name,
                color      = Color.White.copy(alpha = alpha * 0.9f),
                fontSize   = 8.sp,
                textAlign  = TextAlign.Center,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis
            )
        }
    }
}
