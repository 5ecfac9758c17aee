/*
 * Builds the home screen from the latest datapoint of each biomarker. A summary card counts how
 * many of those values fall in a NORMAL or GOOD range and draws a bar for each group, sized by its
 * share. Below it, an accordion has one section per category. Each section lists its biomarkers
 * with a status pill and the latest value. Tapping a biomarker that has data navigates to its
 * BiomarkerPage.
 */
package com.obritra.app.pages

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obritra.app.Accordion
import com.obritra.app.Biomarker
import com.obritra.app.BiomarkerPage
import com.obritra.app.BasicPill
import com.obritra.app.MainPages
import com.obritra.app.NavBar
import com.obritra.app.RangeType
import com.obritra.app.filterValuesNotNull
import com.obritra.app.platform
import com.obritra.app.rememberFromDatabase
import com.obritra.app.rememberItemFromDatabase

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    // Maps each biomarker to its latest datapoint and drops biomarkers with none, so the map's
    // size is the number of biomarkers that have any data.
    val lastMap = rememberItemFromDatabase {
        Biomarker.entries.associateWith { platform.database.datapointDao().getLastByBiomarker(it) }.filterValuesNotNull()
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Home") }) },
        bottomBar = { NavBar(navController, MainPages.Home) }
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding)) {
            // Total is 0 both while lastMap.value is null and when no biomarker has data, and the
            // card is then skipped entirely.
            val total = lastMap.value?.size ?: 0
            if (total != 0) {
                // The non-null assertion holds because a non-zero total can only come from a
                // non-null map.
                val map = lastMap.value!!
                // Biomarkers whose latest value lies in a NORMAL or GOOD range
                val inRange = map.count{ (biomarker, datapoint) ->
                    val normalRanges = listOf(RangeType.NORMAL, RangeType.GOOD)
                    // The first range in normalRanges that contains the value decides its type, so
                    // the entry order matters if ranges overlap. A value outside every range gives
                    // a null key and counts as out of range.
                    normalRanges.contains(biomarker.normalRanges.entries.find { (_, range) ->
                        datapoint.value in range
                    }?.key)
                }
                // Out of range covers both the non-normal range types and values that match no
                // range at all.
                val outRange = total - inRange

                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Summary", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(12.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("$inRange", Modifier.width(50.dp).padding(end = 6.dp), textAlign = TextAlign.End, style = MaterialTheme.typography.labelLarge)
                            // The bar fraction is the group's share scaled by 0.8, which leaves
                            // room for the label. For example, 3 of 4 in range gives 0.75 × 0.8 =
                            // 0.6 of the width available to the bar. Because total is converted to
                            // Float, the division is not integer division.
                            Canvas(Modifier.fillMaxWidth(inRange/total.toFloat()*0.8f).height(10.dp)) {
                                drawRoundRect(Color.Green, cornerRadius = CornerRadius(size.height/2))
                            }
                            Text("IN RANGE", Modifier.padding(start = 3.dp), style = MaterialTheme.typography.labelSmall)
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("$outRange", Modifier.width(50.dp).padding(end = 6.dp), textAlign = TextAlign.End, style = MaterialTheme.typography.labelLarge)
                            // The two bar fractions add up to at most 0.8, since inRange +
                            // outRange equals total.
                            Canvas(Modifier.fillMaxWidth(outRange/total.toFloat()*0.8f).height(10.dp)) {
                                drawRoundRect(Color.Red, cornerRadius = CornerRadius(size.height/2))
                            }
                            Text("OUT OF RANGE", Modifier.padding(start = 3.dp), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }

            }
            // Sections are keyed only by display name, so the content lambda maps the title back
            // to a category with first. If two categories shared a display name, both sections
            // would show the first one.
            Accordion(Biomarker.Category.entries.map { it.displayName }) { title ->
                val category = Biomarker.Category.entries.first { it.displayName == title }
                val biomarkers = Biomarker.entries.filter { it.category == category }
                // The query returns one entry per biomarker, in the same order, and an entry is
                // null when that biomarker has no datapoint.
                val datapoints = rememberFromDatabase {
                    biomarkers.map { platform.database.datapointDao().getLastByBiomarker(it) }
                }

                Column{
                    // Zip pairs biomarkers and datapoints by index and stops at the shorter list.
                    biomarkers.zip(datapoints.value).forEach { (biomarker, datapoint) ->
                        ListItem(
                            headlineContent = {
                                Text(biomarker.displayName)
                            },
                            modifier = Modifier.clickable(datapoint != null) {
                                navController.navigate(BiomarkerPage(biomarker))
                            },
                            supportingContent = {
                                datapoint?.let { datapoint ->
                                    val entry = biomarker.normalRanges.entries.find { (_, valueRange) ->
                                        datapoint.value in valueRange
                                    }
                                    // The range lookup uses the same first-match rule as the
                                    // summary count, so the pills agree with the IN RANGE total.
                                    when (entry?.key) {
                                        RangeType.BAD_HIGH -> BasicPill("High", Color(0xFFF44336), Color.Black)
                                        RangeType.BORDERLINE_HIGH -> BasicPill("High", Color(0xFFE6D753), Color.Black)
                                        RangeType.BORDERLINE_LOW -> BasicPill("Low", Color(0xFFE6D753), Color.Black)
                                        RangeType.BAD_LOW -> BasicPill("Low", Color(0xFFF44336), Color.Black)
                                        RangeType.GOOD,
                                        RangeType.NORMAL -> BasicPill("Normal", Color(0xFF4CAF50), Color.Black)
                                        // A null key means the value lies outside every defined
                                        // range, which gets the same yellow as the borderline
                                        // pills.
                                        null -> BasicPill("Abnormal", Color(0xFFE6D753), Color.Black)
                                    }
                                }
                            },
                            trailingContent = {
                                if (datapoint == null) {
                                    Text(text = "No data")
                                } else {
                                    Text(buildAnnotatedString {
                                        // Only the number takes the titleMedium style; the unit
                                        // that follows uses the default text style.
                                        withStyle(MaterialTheme.typography.titleMedium.toSpanStyle()) {
                                            append("${datapoint.getValue(datapoint.unit)}")
                                        }
                                        append(" ${datapoint.unit}")
                                    })
                                }
                            }
                        )
                    }
                }

            }
        }
    }

}
