/*
 * Builds the lab PDFs the tests pick and answers the activity's document picker, pumping the main
 * looper while work runs on an IO thread. A pick goes through openFilePicker, which launches the
 * picker on the main thread and then waits; answerPicker waits for that launch and replies with
 * the file or a cancel.
 */
package com.obritra.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.robolectric.Shadows.shadowOf
import java.io.File

val labPage = listOf(
    "City Lab Blood Report",
    "Patient: Jane Doe",
    "Date: 2026-03-14",
    "Glucose 92 mg/dL",
    "Triglycerides 180 mg/dL",
    "Hemoglobin 13.5 g/dL",
    "Total Cholesterol 5.2 mmol/L",
)

/** Writes a PDF with one page per list, each line in 14 pt Helvetica. */
fun makePdf(vararg pages: List<String>): File {
    val file = File.createTempFile("report", ".pdf")
    PDDocument().use { document ->
        for (lines in pages) {
            val page = PDPage()
            document.addPage(page)
            PDPageContentStream(document, page).use { stream ->
                stream.beginText()
                // On PDFBox's default Letter page, lines start 60 pt from the left and 720 pt up,
                // each 24 pt below the last, so seven lines end at 576 pt.
                stream.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                stream.setLeading(24f)
                stream.newLineAtOffset(60f, 720f)
                lines.forEach { stream.showText(it); stream.newLine() }
                stream.endText()
            }
        }
        document.save(file)
    }
    return file
}

/** Runs [block] off the main thread while the test thread keeps the main looper going. */
fun <T> offMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    // Under Robolectric the test thread runs the main looper, so idling it every 10 ms runs
    // whatever block posts there; waiting without idling would stall both threads.
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // The job has finished by now, so await returns at once, giving the result or throwing its
    // failure.
    return runBlocking { result.await() }
}

/** Answers the document picker that [activity] opened with [pdf]. */
fun answerPicker(activity: Activity, pdf: File?) {
    val shadow = shadowOf(activity)
    var request = shadow.peekNextStartedActivityForResult()
    // Loops until the activity has started a request for a result, which happens only after the
    // launch runs on the main looper.
    while (request == null) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
        request = shadow.peekNextStartedActivityForResult()
    }
    shadow.receiveResult(request.intent, if (pdf == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
        pdf?.let { Intent().setData(Uri.fromFile(it)) })
}

/** Picks [pdf] through the app's file picker, as a user would in the system's picker. */
fun pickFile(activity: Activity, pdf: File?): PlatformFile? {
    // The pick starts first so that answerPicker finds its request; offMain then waits for the
    // picked file.
    val pick = CoroutineScope(Dispatchers.IO).async { FileKit.openFilePicker(type = FileKitType.File("pdf")) }
    answerPicker(activity, pdf)
    return offMain { pick.await() }
}
