/*
 * Drives the papers screen under Robolectric: a document comes from the system picker or the
 * camera, is saved, and is then opened, renamed, shared or deleted. answer plays the picker or
 * camera by sending RESULT_OK back to the pending request. Stored files must hide the PNG's bytes,
 * while readDoc, viewer URIs and share streams must return them whole.
 */
package com.meldezo.safepocket

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PapersTest {
    /**
     * Native graphics mode runs real bitmap code, so these are decodable PNG bytes.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun bytes(u: Uri) = App.ctx.contentResolver.openInputStream(u)!!.use { it.readBytes() }

    // Answers the activity that the screen started for a result.
    private fun answer(a: MainActivity, action: String, data: (Intent) -> Intent) {
        // Robolectric removes the request it returns, so each answer needs a new start. With none
        // pending, req is null and the next line fails.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(action, req.intent.action)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data(req.intent)); App.idle()
    }

    @Test fun addFromPickerOpenRenameDelete() {
        val a = App.start("en")
        val picked = File(a.cacheDir, "share/pick.png").apply { parentFile!!.mkdirs(); writeBytes(png) }
        App.tap(a, "add_file")
        answer(a, Intent.ACTION_OPEN_DOCUMENT) { Intent().setData(FileProvider.getUriForFile(a, "${a.packageName}.files", picked)) }
        App.type(a, "State ID"); App.tap(a, "save")
        val d = Store.docs.single()
        assertEquals("State ID", d.name)
        // ISO_8859_1 maps each byte to one char, so this is a byte search. The first 16 PNG bytes,
        // the signature and the IHDR header, must not show in the sealed file.
        val sealed = String(Store.docFile(a, d).readBytes(), Charsets.ISO_8859_1)
        assertFalse(sealed.contains(String(png, Charsets.ISO_8859_1).substring(0, 16)))
        App.tap(a, "State ID")
        assertTrue(App.top(a).any { it is ImageView && it.drawable != null })
        App.tap(a, "rename"); App.type(a, "Passport"); App.tap(a, "save")
        assertTrue(App.has(a, "Passport")); assertEquals("Passport", Store.docs.single().name)
        App.tap(a, "delete"); assertTrue(App.has(a, "delete_body")); App.tap(a, "delete")
        assertTrue(Store.docs.isEmpty() && App.has(a, "papers_empty") && !Store.docFile(a, d).exists())
    }

    @Test fun photoFromCameraIsSealedAndItsPlainFileDeleted() {
        val a = App.start("en")
        App.tap(a, "take_photo")
        // The test writes the PNG to the request's EXTRA_OUTPUT URI and returns an empty Intent,
        // as a camera does.
        answer(a, MediaStore.ACTION_IMAGE_CAPTURE) { i ->
            a.contentResolver.openOutputStream(i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(png) }; Intent()
        }
        App.tap(a, "save")
        val d = Store.docs.single()
        // The name defaults to the localised photo string and the type to image/jpeg, though PNG
        // bytes were written.
        assertEquals(L.t("photo") to "image/jpeg", d.name to d.mime)
        assertArrayEquals(png, Store.readDoc(a, d))
        // isNullOrEmpty also passes when cam is missing, since list gives null then.
        assertTrue(File(a.cacheDir, "cam").list().isNullOrEmpty())
    }

    @Test fun pdfGoesToAViewerAndShareSendsThePlainCopy() {
        val a = App.start("en")
        val pdf = "%PDF-1.4 lease".toByteArray()
        Store.addDoc(a, "Lease", "application/pdf", pdf)
        App.tap(a, "tab_dates"); App.tap(a, "tab_papers"); App.tap(a, "Lease")
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        assertArrayEquals(pdf, bytes(view.data!!))
        App.tap(a, "share"); assertTrue(App.has(a, "share_note")); App.tap(a, "share")
        // The second tap starts a chooser, which wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertArrayEquals(pdf, bytes(send.getParcelableExtra(Intent.EXTRA_STREAM)!!))
    }

    @Test fun bytesThatAreNoImageCantOpen() {
        val a = App.start("en")
        // Three bytes labelled image/jpeg cannot be decoded, so the tap must end in the cant_open
        // toast.
        Store.addDoc(a, "Broken", "image/jpeg", byteArrayOf(1, 2, 3))
        App.tap(a, "tab_dates"); App.tap(a, "tab_papers"); App.tap(a, "Broken")
        assertEquals(L.t("cant_open"), ShadowToast.getTextOfLatestToast())
    }
}
