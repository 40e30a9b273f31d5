/*
 * The papers tab: a photo from the camera or a file from the picker is named and sealed in the
 * vault; a tapped paper shows in the app (an image) or goes to a viewer (a PDF), and can be
 * shared, renamed or deleted. Plain copies live only in the cache folders that the FileProvider
 * serves, which Store.cleanTemp empties at each start.
 */
package com.meldezo.safepocket

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File

private const val CAM = 1
private const val PICK = 2

private fun MainActivity.camFile() = File(File(cacheDir, "cam").apply { mkdirs() }, "photo.jpg")

private fun MainActivity.uri(f: File): Uri = FileProvider.getUriForFile(this, "$packageName.files", f)

// A plain copy of a paper in a cache folder (pdf or share), served by the FileProvider.
private fun MainActivity.copy(dir: String, d: Doc, bytes: ByteArray = Store.readDoc(this, d)): Uri {
    val ext = if (d.mime == "application/pdf") "pdf" else d.mime.substringAfter('/')
    val f = File(File(cacheDir, dir).apply { mkdirs() }, d.name.replace(Regex("[^\\p{L}\\p{N} _-]"), "_") + "." + ext)
    f.writeBytes(bytes)
    return uri(f)
}

fun MainActivity.papers(): View = list("papers", listOf(
    button("take_photo") {
        forResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri(camFile()))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION), CAM)
    },
    button("add_file") {
        forResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf")), PICK)
    }),
    Store.docs.map { d -> item(listOf(d.name, L.date(d.added, false))) { openDoc(d) } })

fun MainActivity.paperResult(req: Int, data: Intent?) {
    runCatching {
        if (req == CAM) {
            val f = camFile(); val bytes = f.readBytes(); f.delete()
            nameIt(L.t("photo")) { Store.addDoc(this, it, "image/jpeg", bytes); show() }
        } else if (req == PICK) {
            val u = data?.data ?: return
            val bytes = contentResolver.openInputStream(u)!!.use { it.readBytes() }
            val mime = contentResolver.getType(u) ?: "application/octet-stream"
            nameIt("") { Store.addDoc(this, it, mime, bytes); show() }
        }
    }.onFailure { say("cant_open") }
}

private fun MainActivity.nameIt(start: String, go: (String) -> Unit) {
    val e = EditText(this).apply { hint = L.t("name_hint"); setText(start) }
    ask(L.t("name_it"), null, e, "save") { go(e.text.toString().trim()) }
}

// An image is decoded and shown here; a PDF goes to a viewer; anything else can't be opened.
private fun MainActivity.openDoc(d: Doc) {
    val bytes = runCatching { Store.readDoc(this, d) }.getOrNull()
    val img = if (bytes != null && d.mime.startsWith("image/")) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
    page = { paper(d, img) }; show()
    if (bytes != null && d.mime == "application/pdf")
        open(Intent(Intent.ACTION_VIEW).setDataAndType(copy("pdf", d, bytes), d.mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    else if (img == null) say("cant_open")
}

private fun MainActivity.paper(d: Doc, img: Bitmap?): View = scroll(col(text(d.name, 22f), text(L.date(d.added, false)),
    row(button("share") {
        ask(L.t("share"), L.t("share_note"), null, "share") {
            open(Intent.createChooser(Intent(Intent.ACTION_SEND).setType(d.mime).putExtra(Intent.EXTRA_STREAM, copy("share", d))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), L.t("share")))
        }
    }, button("rename") {
        nameIt(d.name) { n -> val r = d.copy(name = n); Store.docs[Store.docs.indexOf(d)] = r; page = { paper(r, img) }; changed() }
    }, button("delete") { confirmDelete { Store.deleteDoc(this, d); page = null; show() } },
        button("close") { page = null; show() })).apply {
    img?.let { addView(ImageView(context).apply { setImageBitmap(it); adjustViewBounds = true }) }
})
