/*
 * Hands scan files to other apps through the FileProvider authority packageName + ".fileprovider",
 * and builds multi-page PDFs by hand. imageToPDF keeps, in memory, the images already written to
 * each PDF path and rewrites the whole file with the new image appended, so pages collect only
 * within one run of the process. writePdf lays out a minimal PDF 1.4 with one JPEG per page and a
 * cross-reference table of byte offsets.
 */
package com.ly.scan.virtuoso.ui.zsscan

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.ly.scan.virtuoso.util.DSToastUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

object XTShareFileScan {

    /**
     * Pages written so far to each PDF, so that every call adds one page to the same file.
     */
    private val pdfPages = HashMap<String, MutableList<String>>()

    @JvmStatic
    fun openFileByApp(context: Context, file: File) = openFileByApp(context, listOf(file))

    /**
     * Shares the files as images with the app the user picks.
     */
    @JvmStatic
    fun openFileByApp(context: Context, files: List<File>) {
        val uris = ArrayList(files.map { uriOf(context, it) })
        // One file goes as a single EXTRA_STREAM and more go as a list; an empty list also takes
        // the multiple branch, with no streams.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = "image/*"
        start(context, Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "分享"))
    }

    @JvmStatic
    fun openPdfByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(context, file), "application/pdf")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(context, Intent.createChooser(intent, "打开"))
    }

    /**
     * Adds the image as a new page at the end of the PDF, writing the file again with every page.
     */
    @JvmStatic
    fun imageToPDF(imagePath: String, pdfPath: String) {
        // A later call with the same pdfPath reuses this list, so the second call writes a
        // two-page file.
        val pages = pdfPages.getOrPut(pdfPath) { ArrayList() }
        pages.add(imagePath)
        File(pdfPath).parentFile?.mkdirs()
        File(pdfPath).outputStream().use { writePdf(pages, it) }
    }

    private fun writePdf(images: List<String>, out: OutputStream) {
        val offsets = ArrayList<Int>()
        var size = 0
        // size counts every byte written, which gives the object offsets the cross-reference table
        // needs.
        fun write(bytes: ByteArray) { out.write(bytes); size += bytes.size }
        fun write(text: String) = write(text.toByteArray(Charsets.ISO_8859_1))
        // The offset is recorded before the header, and the object number is the count of offsets,
        // so objects must be started in numeric order.
        fun startObject() { offsets.add(size); write("${offsets.size} 0 obj\n") }

        write("%PDF-1.4\n")
        // 1: catalog, 2: page tree, then per page: page, image, content
        val kids = images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        startObject(); write("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        startObject(); write("<< /Type /Pages /Kids [$kids] /Count ${images.size} >>\nendobj\n")
        images.forEachIndexed { i, path ->
            val bitmap = BitmapFactory.decodeFile(path) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val w = bitmap.width
            val h = bitmap.height
            val page = 3 + i * 3
            startObject()
            // The page box is the bitmap size in pixels taken as points, so a 1000 by 1500 image
            // gives a 1000 by 1500 page.
            write("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${page + 1} 0 R >> >> /Contents ${page + 2} 0 R >>\nendobj\n")
            startObject()
            write("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n")
            write(jpeg)
            write("\nendstream\nendobj\n")
            // The cm matrix scales the image's unit square to fill the whole page.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q"
            startObject(); write("<< /Length ${content.length} >>\nstream\n$content\nendstream\nendobj\n")
        }
        val xref = size
        // Entry 0 is the head of the free list; two pages make 8 objects, so the table has 9 rows.
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        // Each row is exactly 20 bytes long, as cross-reference entries must be.
        offsets.forEach { write(String.format("%010d 00000 n \n", it)) }
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    }

    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            DSToastUtils.showShort("没有可以打开该文件的应用")
        }
    }
}
