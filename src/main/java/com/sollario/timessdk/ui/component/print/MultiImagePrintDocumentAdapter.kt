/*
 * Implements the print framework's two steps. onLayout records the chosen attributes and reports
 * one page per stored image. onWrite then builds a PDF at the recorded paper size, draws each
 * image scaled onto a page, and writes the document to the given descriptor. onWrite relies on
 * onLayout having run first, and falls back to A4 when no attributes were recorded.
 */
package com.sollario.timessdk.ui.component.print

import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.graphics.Rect
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prints stored page images, one printed page per image in index order, each scaled to fit the
 * paper and centred.
 */
class MultiImagePrintDocumentAdapter(private val images: Map<Int, String>) : PrintDocumentAdapter() {

    private var attributes: PrintAttributes? = null

    /**
     * Sorting by key fixes the print order to the page indices, so keys 2, 0, 1 print in the order
     * 0, 1, 2.
     */
    private val files: List<String> = images.toSortedMap().values.toList()

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        attributes = newAttributes
        val info = PrintDocumentInfo.Builder("page_images.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
            .setPageCount(files.size)
            .build()
        // The layout is reported as changed whenever the new attributes differ from the old ones,
        // so that a new write is asked for.
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        val media = attributes?.mediaSize ?: PrintAttributes.MediaSize.ISO_A4
        // Media sizes are in mils; PDF pages in points (1/72 inch).
        val pageWidth = media.widthMils * 72 / 1000
        val pageHeight = media.heightMils * 72 / 1000
        val document = PdfDocument()
        try {
            files.forEachIndexed { index, file ->
                if (cancellationSignal?.isCanceled == true) {
                    callback.onWriteCancelled()
                    // This return leaves onWrite itself, and the finally block still closes the
                    // document.
                    return
                }
                val page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index).create())
                // A stored value may be a file URI, so the scheme is stripped to get a path that
                // can be decoded.
                val bitmap = BitmapFactory.decodeFile(file.removePrefix("file://"))
                if (bitmap != null) {
                    val content = page.info.contentRect
                    // The smaller ratio keeps the whole image on the page. For example, a 1224 by
                    // 1000 image on a 612 by 792 content area scales by 0.5 to 612 by 500, with
                    // left 0 and top (792 - 500) / 2 = 146.
                    val scale = minOf(content.width().toFloat() / bitmap.width, content.height().toFloat() / bitmap.height)
                    val width = (bitmap.width * scale).toInt()
                    val height = (bitmap.height * scale).toInt()
                    val left = content.left + (content.width() - width) / 2
                    val top = content.top + (content.height() - height) / 2
                    page.canvas.drawBitmap(bitmap, null, Rect(left, top, left + width, top + height), null)
                    bitmap.recycle()
                }
                // A file that does not decode still produces a finished, blank page, so the page
                // count given in onLayout holds.
                document.finishPage(page)
            }
            FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback.onWriteFailed(e.message)
        } finally {
            document.close()
        }
    }
}
