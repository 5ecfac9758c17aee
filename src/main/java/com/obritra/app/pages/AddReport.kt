package com.obritra.app.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obritra.app.Biomarker
import com.obritra.app.Datapoint
import com.obritra.app.LabReport
import com.obritra.app.Report
import com.obritra.app.analyzeImages
import com.obritra.app.platform
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import obritra.composeapp.generated.resources.Res
import obritra.composeapp.generated.resources.outline_picture_as_pdf_24
import org.jetbrains.compose.resources.painterResource

/**
 * Renders the PDF's pages, has them analysed and stores the report with its datapoints. Returns
 * the new report's id, or null when the analysis fails; then nothing is stored.
 */
suspend fun importReport(pdfFile: PlatformFile): Long? {
    // Each page of the PDF becomes one image string.
    val images = platform.toImages(pdfFile)
    // A failed analysis returns here, before anything is written.
    val labReport = analyzeImages(images) ?: return null
    return storeReport(labReport, images)
}

/**
 * Stores the analysed report and one datapoint per value whose biomarker and unit the app knows,
 * converted into the biomarker's first unit as saveDatapoint does. A date that is not ISO throws
 * before anything is stored.
 */
suspend fun storeReport(labReport: LabReport, images: List<String>): Long {
    // The date is parsed first, so a bad date throws before the report row exists.
    val date = LocalDate.parse(labReport.reportDate)
    // Every datapoint references the id returned by this insert.
    val reportID = platform.database.reportDao().insert(Report(labReport.reportName, date, images))
    // Values with an unknown name or a unit that has no factor are dropped. A report with none
    // left is still stored, with no datapoints.
    val datapoints = labReport.datapoints.mapNotNull { point ->
        val biomarker = Biomarker.fromDisplayName(point.biomarkerName) ?: return@mapNotNull null
        val factor = biomarker.conversionFactors[point.unit] ?: return@mapNotNull null
        // Total Cholesterol at 5.2 mmol/L is stored as 201.084, and its unit stays "mmol/L".
        Datapoint(biomarker, point.quantity * factor, point.unit, date, reportID)
    }
    platform.database.datapointDao().insertAll(datapoints)
    return reportID
}

/**
 * A button that picks a PDF and imports it, showing progress meanwhile and a message when the
 * report could not be read. [onStored] gets the new report's id.
 */
@Composable
fun AddReportButton(text: String, onStored: suspend (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val reading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (reading.value) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CircularProgressIndicator()
                Text("Reading the report…")
            }
        } else {
            Button(onClick = {
                scope.launch {
                    // A cancelled pick returns null and leaves the button as it was.
                    val file = FileKit.openFilePicker(type = FileKitType.File("pdf")) ?: return@launch
                    reading.value = true
                    // Clears an earlier failure message when a new attempt starts.
                    failed.value = false
                    // Any exception, including an unparsable date, shows the same failure message
                    // as a null result.
                    val reportID = runCatching { importReport(file) }.getOrNull()
                    // reading is reset before onStored runs, so the button is back even if
                    // onStored navigates away.
                    reading.value = false
                    if (reportID == null) failed.value = true else onStored(reportID)
                }
            }) {
                Icon(painterResource(Res.drawable.outline_picture_as_pdf_24), contentDescription = null)
                Text(text, Modifier.padding(start = 8.dp))
            }
        }
        if (failed.value) {
            Text("The report could not be analysed. Please try again.", color = MaterialTheme.colorScheme.error)
        }
    }
}
