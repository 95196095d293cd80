/*
 * Shows the app's German legal notice (Impressum) and privacy statement (Datenschutz) in a modal
 * bottom sheet. All text is hardcoded in this composable rather than loaded from resources. The
 * caller supplies onDismiss and controls whether the sheet is shown. The content column scrolls,
 * so long text still fits on short screens.
 */
package de.quaririx.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quaririx.app.ui.theme.Spacing
import de.quaririx.app.ui.theme.bwBackground
import de.quaririx.app.ui.theme.bwMuted
import de.quaririx.app.ui.theme.bwOnSurface
import de.quaririx.app.ui.theme.bwVariant

/** Impressum & Datenschutz — in-app bottom sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalSheet(onDismiss: () -> Unit) {
    // With skipPartiallyExpanded set to true, the sheet opens straight to full height with no
    // half-height stop. Being remembered, the state survives recomposition.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe down, a scrim tap or the back gesture only calls onDismiss. The caller must then
    // stop composing LegalSheet, or the sheet stays up.
    ModalBottomSheet(
        onDismissRequest = onDismiss, sheetState = state,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = bwBackground, dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Modifier order matters here. navigationBarsPadding comes before verticalScroll, so the
        // inset stays outside the scrolling area and the last lines are never hidden behind the
        // navigation bar. The padding after the scroll applies inside the scrolled content, so it
        // moves with the text.
        Column(Modifier.fillMaxWidth().navigationBarsPadding().verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.lg).padding(bottom = Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Type scale sets the hierarchy: titleLarge for the sheet title, titleSmall for
            // section heads, bodySmall for body text and labelSmall for the footer.
            Text("Impressum & Datenschutz", style = MaterialTheme.typography.titleLarge, color = bwOnSurface)
            Text("Impressum", style = MaterialTheme.typography.titleSmall, color = bwOnSurface)
            // The body is one Text built from joined literals. An explicit \n forces a line break,
            // and every other break comes from wrapping. Each piece keeps a trailing space,
            // because without it adjacent words would run together.
            Text(
                "Diensteanbieter: Beispiel Medien\nKontakt (anonymer Briefkasten): " +
                    "https://community.example/Boards/Board/abuse\n" +
                    "Die vollständige Anbieterkennzeichnung wird in den Store-Metadaten " +
                    "(Play Store / App Store → Angaben zu Einzelanbietern) veröffentlicht " +
                    "(DDG §5). Name, Anschrift und E-Mail in der App-Kennzeichnung sind " +
                    "ausgeblendet und werden vor dem Feature-Freeze durch eine " +
                    "Erreichbarkeit-Option (z. B. ladungsfähige Anschrift, Drittanbieter- " +
                    "Kontakt oder Erreichbarkeitsblock) ersetzt. " +
                    "Gewerblicher Anbieter — nicht für Privatwerbung gedacht; bitte keine " +
                    "privaten Inserate.",
                style = MaterialTheme.typography.bodySmall, color = bwVariant)
            Text("Datenschutz", style = MaterialTheme.typography.titleSmall, color = bwOnSurface)
            // The bullets are plain "• " prefixes separated by \n, not a list layout. Wrapped
            // continuation lines therefore start at the left edge instead of under the bullet
            // text.
            Text(
                "• Verantwortliche Stelle: der jeweilige Diensteanbieter (interim " +
                    "Beispiel Medien; im Store-Datenschutzbereich auszufüllen).\n" +
                    "• Verarbeitet werden Account-Daten (E-Mail/Benutzername, Account-ID) " +
                    "zur Anmeldung und Bereitstellung der App; das gespeicherte, " +
                    "verschlüsselte Session-Token wird nicht an Beispiel Medien übermittelt oder " +
                    "protokolliert; Nutzungs-/Crash-Daten werden nur optional, mit " +
                    "ausdrücklicher Zustimmung, anonymisiert erfasst.\n" +
                    "• Rechtsgrundlage: Nutzungsverhältnis (DSGVO Art. 6 Abs. 1 lit. b) " +
                    "bzw. ausdrückliche Einwilligung (Art. 6 Abs. 1 lit. a).\n" +
                    "• App-Inhalte (News/Blog, Profil, Clips, Downloads) stammen vom " +
                    "jeweiligen Community-Server. Konfiguriert der Nutzer selbst einen " +
                    "eigenen Community-Server, liegt dessen Verantwortung und " +
                    "Datenschutzerklärung außerhalb dieser App — wird er nicht gesetzt, " +
                    "laufen API-Aufrufe nicht.\n" +
                    "• Weitere Angaben (Empfänger, Speicherdauer, Rechtsgrundlage, " +
                    "Betroffenenrechte) sind im Datenschutzbereich der Store-Listungen " +
                    "vollständig zu hinterlegen.",
                style = MaterialTheme.typography.bodySmall, color = bwVariant)
            // The footer uses the muted colour so it reads as secondary to the sections above.
            Text("© Beispiel Medien", style = MaterialTheme.typography.labelSmall, color = bwMuted)
        }
    }
}
