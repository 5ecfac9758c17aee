// Stand-in for the device's native PDF renderer, which Robolectric lacks: shadows of
// android.graphics.pdf.PdfRenderer and its Page that hand the drawing on to Apache PDFBox.
package stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // The stream is not closed: the descriptor belongs to the caller.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        )
    }

    @Implementation
    protected fun close() {
        document.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(outer: PdfRenderer, index: Int) {
        renderer = Shadow.extract(outer)
        this.index = index
    }

    /** Width in points, as the device gives it. */
    @Implementation
    protected fun getWidth(): Int = renderer.document.getPage(index).mediaBox.width.toInt()

    @Implementation
    protected fun getHeight(): Int = renderer.document.getPage(index).mediaBox.height.toInt()

    /**
     * Draws the whole page scaled to the bitmap's width over what the bitmap holds; PDFBox
     * renders onto a transparent layer, which is blended over the bitmap's pixels.
     */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // destClip, transform and renderMode are ignored here, and the page is scaled to the
        // bitmap's width only. Android's Page.render applies them and, with no transform,
        // stretches the page over the whole bitmap.
        val scale = destination.width / renderer.document.getPage(index).mediaBox.width
        val image = PDFRenderer(renderer.document).renderImage(index, scale, ImageType.ARGB)
        val width = minOf(image.width, destination.width)
        val height = minOf(image.height, destination.height)
        val layer = image.getRGB(0, 0, width, height, null, 0, width)
        val pixels = IntArray(width * height)
        destination.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val alpha = layer[i] ushr 24
            var blended = 0xFF shl 24
            for (shift in intArrayOf(16, 8, 0)) {
                val top = (layer[i] shr shift) and 0xFF
                val bottom = (pixels[i] shr shift) and 0xFF
                blended = blended or (((top * alpha + bottom * (255 - alpha)) / 255) shl shift)
            }
            pixels[i] = blended
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    protected fun close() {
    }
}
