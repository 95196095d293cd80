/*
 * Exercises the upload screen end to end. A content URI is registered with Robolectric's content
 * resolver, and the picker intent the screen starts is answered with that URI. The upload then
 * goes to StandIn. The main test checks that the upload button is disabled before an image is
 * picked, that the stored file's bytes equal the registered content, and that StandIn logged
 * exactly one upload event carrying the title and description. The other test picks an empty file
 * and expects the error with status 400 on screen.
 */
package de.quaririx.app.feed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import de.quaririx.app.AppRule
import de.quaririx.app.MainActivity
import de.quaririx.app.StandIn
import de.quaririx.app.StandInTest
import de.quaririx.app.logIn
import de.quaririx.app.waitForText
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 13: upload an image picked through the system picker, with title and description. */
@RunWith(RobolectricTestRunner::class)
class UploadTest : StandInTest() {
    @get:Rule
    val rule: AppRule = createAndroidComposeRule<MainActivity>()

    /** Picks [uri] through the image picker the upload screen starts. */
    private fun pick(uri: Uri) {
        rule.onNodeWithText("Bild auswählen").performClick()
        // This must run after the tap. nextStartedActivityForResult returns the intent that the
        // click just started, and receiveResult delivers the URI as if the picker had returned it.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun pickedImageIsUploadedWithTitleAndDescription() {
        val user = StandIn.newUser("up")
        val image = "bild-$user"
        val uri = Uri.parse("content://de.quaririx.test/$user.jpg")
        // The image bytes are the text "bild-" plus the user name, which ties the content to this
        // user and lets the later download be compared as a string.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(image.toByteArray()) }
        rule.logIn(user)
        rule.onNodeWithContentDescription("Hochladen").performClick()
        val upload = rule.onNode(hasText("Hochladen") and hasClickAction())
        upload.assertIsNotEnabled()
        pick(uri)
        rule.onNode(hasSetTextAction() and hasText("Titel")).performTextInput("Mein Bild")
        rule.onNode(hasSetTextAction() and hasText("Beschreibung")).performTextInput("Am Hafen")
        upload.performClick()
        rule.waitForText("Hochgeladen")
        // The URL shown after the upload is read from the node's semantics text, and the part
        // after "/uploads/" is the path fetched back from StandIn.
        val url = rule.onNode(hasText("/uploads/", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        assertEquals(image, StandIn.call("GET", "uploads/" + url.substringAfter("/uploads/")))
        // Title and description appear percent-encoded in the event, with each space becoming %20,
        // and there must be exactly one upload event for this user.
        assertEquals(listOf("upload $user $url title=Mein%20Bild description=Am%20Hafen"),
            StandIn.events().filter { it.startsWith("upload $user ") })
    }

    @Test
    fun aRefusedUploadShowsTheError() {
        val user = StandIn.newUser("ue")
        val empty = Uri.parse("content://de.quaririx.test/$user.jpg")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(empty) { ByteArrayInputStream(ByteArray(0)) }
        rule.logIn(user)
        rule.onNodeWithContentDescription("Hochladen").performClick()
        pick(empty)
        rule.onNode(hasText("Hochladen") and hasClickAction()).performClick()
        // The picked file has zero bytes, so the screen must show the failure together with the
        // HTTP status.
        rule.waitForText("Upload fehlgeschlagen: 400")
    }
}
