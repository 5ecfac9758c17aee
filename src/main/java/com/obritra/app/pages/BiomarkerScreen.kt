/*
 * Shows one biomarker's measurements: the screen reads the latest datapoint and the full list for
 * the biomarker through the database helpers, shows the latest value and the description in cards,
 * and draws a line chart when there are at least two points. LineChartView turns each Datapoint
 * into an epoch-day Int and a Float value for LineChart. LineChart draws the axes, gridlines,
 * normal-range bands and data, and stores each point's pixel position so a tap can pick the
 * nearest one. The chosen index goes back through LineChartView's callback into the screen's
 * selectedDatapoint state, which drives the animated card for the selected value. mapTo does the
 * coordinate conversion and roundSigFig rounds values for display.
 */
package com.obritra.app.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.obritra.app.Biomarker
import com.obritra.app.Datapoint
import com.obritra.app.platform
import com.obritra.app.rememberFromDatabase
import com.obritra.app.rememberItemFromDatabase
import com.obritra.app.toStringDefault
import kotlinx.datetime.LocalDate
import kotlinx.datetime.format
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.char
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sqrt

/**
 * The back button pops the back stack. The latest-measurement card appears only once the last
 * datapoint has loaded, and says "Only" instead of "Latest" when the list holds exactly one point,
 * which is also the case where no chart is drawn.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BiomarkerScreen(navController: NavController, biomarker: Biomarker) {
    val datapoint = rememberItemFromDatabase { platform.database.datapointDao().getLastByBiomarker(biomarker) }
    val datapoints = rememberFromDatabase { platform.database.datapointDao().getByBiomarker(biomarker) }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(biomarker.displayName) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column (
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            val dp = datapoint.value
            if (dp != null) Card {
                Column (modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    // Values are shown to three significant figures, e.g. 123.456 becomes 123.0,
                    // followed by the first entry of unitOptions.
                    Text("${if (datapoints.value.size == 1) "Only" else "Latest"} Measurement: ${dp.value.roundSigFig(3)} ${biomarker.unitOptions.first()}", fontWeight = FontWeight.Bold)
                    Text("Date: ${dp.date.toStringDefault()}")
                }
            }

            Card {
                Text(biomarker.description, modifier = Modifier.padding(16.dp), fontSize = 12.sp)
            }

            // Holds the point picked on the chart, with null meaning nothing is selected;
            // LineChartView's callback writes it.
            val selectedDatapoint = remember { mutableStateOf<Datapoint?>(null) }
            // Keeps the last non-null selection so the card below still has content while
            // AnimatedVisibility plays its exit after the selection is cleared.
            val lastDatapoint = remember { mutableStateOf(selectedDatapoint.value) }
            // The chart needs at least two points; a single one is shown as "Only" above.
            if (datapoints.value.size > 1) {
                Card {
                    LineChartView(biomarker, datapoints.value, selectedDatapoint)
                }
            }

            AnimatedVisibility(selectedDatapoint.value != null) {
                // The copy happens only while a selection exists, so a fading card keeps the
                // previous point. The !! below holds because the content is first composed only
                // when selectedDatapoint is non-null.
                if (selectedDatapoint.value != null) lastDatapoint.value = selectedDatapoint.value
                Column {
                    Card { // Card layout for selected value info
                        Column (modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Text("Selected Value: ${lastDatapoint.value!!.value.roundSigFig(3)} ${biomarker.unitOptions.first()}", fontWeight = FontWeight.Bold)
                            Text("Date: ${lastDatapoint.value!!.date.toStringDefault()}")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Linear interpolation that keeps the value's relative position, e.g. 5 in 0..10 onto 100..200
 * gives 150. Either range may run backwards (start above end), which the chart uses to flip the y
 * axis; the source range must have nonzero length.
 */
fun mapTo(value: Float, from: ClosedRange<Float>, to: ClosedRange<Float>): Float {
    val length = from.endInclusive - from.start
    val mappedLength = to.endInclusive - to.start
    return (value - from.start) / length * mappedLength + to.start
}

/**
 * Rounds a [Float] number to a given [n] significant figures.
 */
fun Float.roundSigFig(n: Int): Float {
    // Zero returns early because log10(0) is negative infinity.
    if (this == 0.0f) return 0.0f
    // For 1234.5 and n = 3, ceil(log10) is 4 and the factor is 0.1, so 123.45 rounds to 123 and
    // dividing gives 1230.
    val factor = 10f.pow(n - ceil(log10(abs(this))).toInt())
    // kotlin.math.round sends ties to the even neighbour, so 12.5 with n = 2 gives 12.
    return round(this * factor) / factor
}

/**
 * Rounds a [Double] number to a given [n] significant figures.
 */
fun Double.roundSigFig(n: Int): Double {
    // Same zero guard and scaling as the Float overload, in Double precision.
    if (this == 0.0) return 0.0
    val factor = 10.0.pow(n - ceil(log10(abs(this))).toInt())
    return round(this * factor) / factor
}

/**
 * times (epoch days) and values are parallel lists with one entry per point. Both must be
 * non-empty, since drawing takes their min and max. onSelected receives the selected index, or
 * null when a tap clears it.
 */
@Composable
fun LineChart(
    biomarker: Biomarker,
    times: List<Int>,
    values: List<Float>,
    onSelected: (Int?) -> Unit = {}
) {
    // Index of the highlighted point, kept inside this chart.
    val selectedPointIndex = remember { mutableStateOf<Int?>(null) }
    // Pixel centre of each point, written on every draw pass and read by the tap handler; before
    // the first draw every entry is at the origin.
    val locations = remember { mutableStateOf(List(values.size) { Offset(0f, 0f) }) }
    val measurer = TextMeasurer(
        LocalFontFamilyResolver.current,
        LocalDensity.current,
        LocalLayoutDirection.current,
    )
    // The pointer input comes after padding in the modifier chain, so tap offsets share the
    // Canvas's drawing coordinates and can be compared with locations directly.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .padding(16.dp)
            .pointerInput(Unit, remember(values, onSelected) { PointerInputEventHandler {
                // Picks the point whose stored centre is nearest the tap by straight-line
                // distance; with no values, minByOrNull gives null.
                detectTapGestures { offset ->
                    val minInd = values.indices.minByOrNull { i ->
                        val dx = offset.x - locations.value[i].x
                        val dy = offset.y - locations.value[i].y
                        sqrt(dx * dx + dy * dy)
                    }
                    println(minInd)
                    // Tapping the nearest point when it is already selected clears the selection;
                    // otherwise the selection moves to it.
                    if (selectedPointIndex.value == minInd) selectedPointIndex.value = null
                    else selectedPointIndex.value = minInd

                    onSelected(selectedPointIndex.value)
                }
            }})
        , onDraw = remember(values, biomarker, times, measurer) { {
            // Pixel margins: 150 on the left for y labels, 50 on the right, and 125 below for date
            // labels; the plot top is fixed at y = 50.
            val legendRightPadding = 50f
            val legendBottomPadding = 125f
            val graphLeft = 150f
            val graphRight = size.width - legendRightPadding
            val graphBottom = size.height - legendBottomPadding

            // The y range covers both yAxisRange and the data plus 10% of its span, snapped
            // outward to a multiple of the step. For values 80 to 120 the padding is 4 and the
            // step 5, so with yAxisRange 0..100 the range becomes 0 to ceil(124/5)*5 = 125.
            val valueRange = run {
                val yPadding = 0.1f * (values.max() - values.min())
                var paddedFactor = 5f
                // Shrinks the snapping step by tens until it is no more than ten times the
                // padding. If every value is equal the padding is zero and the step stays 5.
                while (yPadding > 0f && paddedFactor > 10f * yPadding) paddedFactor /= 10f
                val yPaddedStart = min(biomarker.yAxisRange.start.toFloat(), values.min() - yPadding)
                val paddedStart = floor(yPaddedStart / paddedFactor) * paddedFactor
                val yPaddedEnd = max(biomarker.yAxisRange.endInclusive.toFloat(), values.max() + yPadding)
                val paddedEnd = ceil(yPaddedEnd / paddedFactor) * paddedFactor
                paddedStart..paddedEnd
            }
            // Runs from bottom to top, so larger values get smaller y and are drawn higher.
            val pixelRange = graphBottom..50f

            // Bounds come from the smallest and largest epoch day, whatever the list order.
            val timeRange = times.min().toFloat()..times.max().toFloat()
            // Adds 10% of the time span on each side so the first and last points do not sit on
            // the chart edges. With a single date the span is zero, so a day is added instead.
            val timePaddedRange = run {
                val timePadding = (0.1f * (timeRange.endInclusive - timeRange.start)).takeIf { it > 0f } ?: 1f
                (timeRange.start - timePadding)..(timeRange.endInclusive + timePadding)
            }
            val pixelTimeRange = graphLeft..graphRight

            // Y Axis
            drawLine(
                Color.Gray,
                start = Offset(graphLeft, 50f),
                end = Offset(graphLeft, graphBottom)
            )

            // horizontal

            for (i in 0 until 6) {
                // Spreads six gridlines evenly from graphLeft to graphRight; i = 5 lands
                // exactly on graphRight.
                val xPos = mapTo(i * graphRight / 5, 0f..graphRight, pixelTimeRange)
                // Vertical gridline from just above the plot top (y = 40) down to its bottom.
                drawLine(
                    Color.Gray,
                    start = Offset(xPos, 40f),
                    end = Offset(xPos, graphBottom)
                )
                // Maps the gridline's pixel back to an epoch day, truncated to a whole day for the
                // label.
                val date = mapTo(xPos, pixelTimeRange, timePaddedRange)
                val label = AnnotatedString(
                    LocalDate.fromEpochDays(date.toInt()).format(
                        LocalDate.Format {
                            // The label is the abbreviated English month, a line break, then the
                            // year.
                            monthName(MonthNames.ENGLISH_ABBREVIATED)
                            char('\n')
                            year()
                        }
                    )
                )
                // The edge gridlines keep their lines but get no label, so only the four inner
                // lines are labelled.
                if (i == 0 || i == 5) continue
                // Centres the label horizontally on its gridline and vertically 55 pixels above
                // the canvas bottom, inside the bottom margin.
                drawText(measurer, label, Offset(xPos - measurer.measure(label).size.width / 2,
                    size.height - 55 - measurer.measure(label).size.height / 2
                ), TextStyle(textAlign = TextAlign.Center))
            }

            // Y Axis ticks
            for (i in 0 until 6) {
                // Six evenly spaced lines from y = 50 to graphBottom; each starts 10 pixels left
                // of the axis, forming a tick.
                val yPos = mapTo(i * graphBottom / 5, 0f..graphBottom, 50f..graphBottom)
                drawLine(
                    Color.Gray,
                    start = Offset(graphLeft - 10f, yPos),
                    end = Offset(graphRight, yPos)
                )
                // Converts the line's pixel back to a value; with the range 0..125 from the
                // example above, the labels read 125, 100, 75, 50, 25 and 0 from top to bottom.
                val label = AnnotatedString(
                    mapTo(yPos, pixelRange, valueRange).roundSigFig(3).toString())
                drawText(measurer, label, Offset(0f, yPos - measurer.measure(label).size.height / 2),
                    TextStyle(textAlign = TextAlign.Center))
            }

            // Highlight normal ranges
            for ((type, range) in biomarker.normalRanges) {
                // Because pixel y grows downward, range.start maps to the larger y and
                // range.endInclusive to the smaller, each clamped to the plot area at graphBottom
                // and 50.
                val topY = min(mapTo(range.start.toFloat(), valueRange, pixelRange), graphBottom)
                val bottomY = max(mapTo(range.endInclusive.toFloat(), valueRange, pixelRange), 50f)
                println("$topY $bottomY")
                // Translucent bands drawn over the grid and under the data line and points.
                drawRect(color = type.color.copy(alpha = 0.4f),
                    topLeft = Offset(graphLeft, topY),
                    size = Size(graphRight - graphLeft, bottomY - topY)
                )
            }

            // Points are joined in list order, each to the next, and each circle is drawn after
            // the segment leaving it.
            for ((i, point) in times.zip(values).withIndex()) {
                val (date, value) = point

                val x = mapTo(date.toFloat(), timePaddedRange, pixelTimeRange)
                val y = mapTo(value, valueRange, pixelRange)

                // Draw a line if it is not the last point
                if (i < values.size - 1) {
                    // Connect to the next point in the sequence
                    val nextX = mapTo(times[i + 1].toFloat(), timePaddedRange, pixelTimeRange)
                    val nextY = mapTo(values[i + 1], valueRange, pixelRange)
                    drawLine(
                        Color.Blue,
                        Offset(x, y),
                        Offset(nextX, nextY),
                        strokeWidth = 5f
                    )
                }

                drawCircle(Color.Blue, radius = 15f, Offset(x, y))
            }

            // Stores this pass's pixel centres for the tap handler, using the same mappings as the
            // drawing above.
            locations.value = List(values.size) { i ->
                val x = mapTo(times[i].toFloat(), timePaddedRange, pixelTimeRange)
                val y = mapTo(values[i], valueRange, pixelRange)
                Offset(x, y)
            }

            // The selected point gets a larger red circle and red crosshair lines across the
            // plot's full height and width.
            if (selectedPointIndex.value != null) {
                val x = mapTo(times[selectedPointIndex.value!!].toFloat(), timePaddedRange, pixelTimeRange)
                val y = mapTo(values[selectedPointIndex.value!!], valueRange, pixelRange)
                drawCircle(Color.Red, radius = 30f, Offset(x, y))
                drawLine(
                    Color.Red,
                    Offset(x, 50f),
                    Offset(x, graphBottom),
                    strokeWidth = 5f
                )
                drawLine(
                    Color.Red,
                    start = Offset(graphLeft, y),
                    end = Offset(graphRight, y),
                    strokeWidth = 5f
                )
            }
        } }
    )
}

/**
 * Converts each Datapoint to an epoch day and a Float in the same order, so a chart index is also
 * an index into datapoints.
 */
@Composable
fun LineChartView(biomarker: Biomarker, datapoints: List<Datapoint>, selectedDatapoint: MutableState<Datapoint?>) {
    val times = datapoints.map { it.date.toEpochDays().toInt() }
    val values = datapoints.map { it.value.toFloat() }
    // A null index becomes getOrNull(-1), which is null and clears the screen's selection; any
    // other index picks the matching Datapoint.
    LineChart(
        biomarker,
        times,
        values
    ) { index -> selectedDatapoint.value = (datapoints.getOrNull(index ?: -1)) }
}
