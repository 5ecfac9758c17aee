/*
 * Supplies the Android side of Platform: a preferences DataStore, a Room database and
 * DataStoreUtils built from the activity, plus PDF rasterising and Base64 image decoding. toImages
 * turns a picked PDF into Base64 JPEG strings, one per page in page order, and
 * decodeBase64ToBitmap turns one such string back into a Compose ImageBitmap for display.
 */
package com.obritra.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor

import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.init
import io.github.vinceglb.filekit.readBytes

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.io.encoding.Base64

class AndroidPlatform(val context: ComponentActivity) : Platform() {
    override val dataStore: DataStore<Preferences> = createDataStore(context)
    override val database: AppDatabase = getDatabaseBuilder(context).build()
    /**
     * Declared after dataStore because property initialisers run top to bottom, so dataStore is
     * already set when DataStoreUtils receives it.
     */
    override val dataStoreUtils: DataStoreUtils = DataStoreUtils(dataStore)
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
    init {
        FileKit.init(context)
    }
    /**
     * A zero-page PDF yields an empty list; if the bytes are not a readable PDF the renderer
     * throws, the finally block still deletes the temp file and the exception reaches the caller.
     */
    override suspend fun toImages(pdfFile: PlatformFile): List<String> {
        val pdfData = pdfFile.readBytes()
        val base64images: MutableList<String> = mutableListOf()

        // Write PDF data to a temporary file because PdfRenderer requires a File
        val tempFile = File(context.cacheDir, "temp_pdf_for_rendering.pdf")
        tempFile.writeBytes(pdfData)

        try {
            // The nested use blocks close each page, the renderer and the descriptor even when
            // rendering throws.
            ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY).use { parcelFileDescriptor ->
                PdfRenderer(parcelFileDescriptor).use { pdfRenderer ->
                    for (i in 0 until pdfRenderer.pageCount) {
                        pdfRenderer.openPage(i).use { page ->
                            val imageWidth = 512
                            // Height keeps the page's aspect ratio at a fixed 512 px width, for
                            // example a 612 by 792 page gives 512 / 612 * 792 = 662.6, truncated
                            // to 662.
                            val imageHeight = (imageWidth.toFloat() / page.width * page.height).toInt()

                            val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.WHITE) // White background, since JPEG has no transparency
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                            val outputStream = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream) // JPEG at 90% quality
                            val imageBytes = outputStream.toByteArray()
                            // The standard Base64 alphabet with padding, which
                            // decodeBase64ToBitmap reads back.
                            val base64String = Base64.encode(imageBytes)
                            base64images.add(base64String)

                            // Clean up bitmap
                            bitmap.recycle()
                        }
                    }
                }
            }
        } finally {
            // Always delete the temporary file
            if (tempFile.exists()) {
                tempFile.delete()
            }
        }

        return base64images
    }

    override fun decodeBase64ToBitmap(base64String: String): ImageBitmap? {
        val imageBytes=Base64.decode(base64String)
        // decodeByteArray returns null for bytes it cannot decode as an image, so the function
        // returns null then; malformed Base64 text instead makes Base64.decode throw.
        val bitmap= BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.size)
        return bitmap?.asImageBitmap()
    }
}
