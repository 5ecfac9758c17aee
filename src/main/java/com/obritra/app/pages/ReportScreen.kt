/*
 * Shows one stored lab report by loading the report and its datapoints by report ID, then
 * switching with the bottom bar between a per-category biomarker list and a swipeable pager of the
 * report's images. Each listed biomarker gets a coloured pill from the range that holds its value.
 * A long press stores that datapoint in selectedPoint, which opens an edit dialog whose Save hands
 * the edited state to saveDatapoint on an IO coroutine. Images arrive as Base64 strings that
 * ImagePager pages through and Base64Image decodes off the main thread.
 */
package com.obritra.app.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.obritra.app.Accordion
import com.obritra.app.BasicPill
import com.obritra.app.Biomarker
import com.obritra.app.BiomarkerPage
import com.obritra.app.Datapoint
import com.obritra.app.OutlinedNumberField
import com.obritra.app.OutlinedSelectionDropdown
import com.obritra.app.RangeType
import com.obritra.app.Report
import com.obritra.app.filterValuesNotNull
import com.obritra.app.platform
import com.obritra.app.rememberFromDatabase
import com.obritra.app.rememberItemFromDatabase
import com.obritra.app.toStringDefault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportScreen(navController: NavController, reportID: Long) {
    // report.value can be null, so the title, date and image list below each fall back to an empty
    // string or empty list instead of failing.
    val report = rememberItemFromDatabase { platform.database.reportDao().getByID(reportID) }
    val datapoints =
        rememberFromDatabase { platform.database.datapointDao().getByReport(reportID) }

    // A non-null value here is what opens the edit dialog at the bottom of the screen; a long
    // press sets it, and dismissing or saving clears it again.
    val selectedPoint: MutableState<Datapoint?> = remember { mutableStateOf(null) }
    // The two navigation items read this one flag with opposite meaning, so exactly one of them
    // shows as selected at any time.
    val viewImages = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(report.value?.name ?: "") },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            navController.popBackStack()
                        }
                    ) {
                        // popBackStack returns to whatever screen opened this report.
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            CoroutineScope(Dispatchers.IO).launch {
                                // The delete runs on a detached IO scope that is not cancelled
                                // when the screen leaves composition, so it may complete after
                                // navigating away.
                                deleteReport(report)
                            }
                        }
                    ) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar {
                // False shows the biomarker list, the default when the screen opens.
                NavigationBarItem(
                    selected = !viewImages.value,
                    onClick = { viewImages.value = false },
                    icon = {
                        Icon(
                            Icons.AutoMirrored.Filled.List,
                            contentDescription = "Biomarkers",
                        )
                    },
                    label = { Text("Biomarkers") }
                )
                // True shows the image pager instead of the list.
                NavigationBarItem(
                    selected = viewImages.value,
                    onClick = { viewImages.value = true },
                    icon = {
                        Icon(
                            Icons.Default.Image,
                            contentDescription = "Images"
                        )
                    },
                    label = { Text("Images") }
                )
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            if (viewImages.value) {
                // A report with no images or not yet loaded passes an empty list, which ImagePager
                // turns into a placeholder message.
                ImagePager(report.value?.images ?: emptyList())
            } else {
                // The contents lambda receives a title string and maps it back to its category
                // with first, which finds a match because the titles are built from the same
                // entries; if two categories shared a display name, the first one would win. For
                // each biomarker in that category, the first datapoint of this report with that
                // biomarker is used, so a second reading of the same biomarker is not shown, and
                // filterValuesNotNull leaves only biomarkers that have a point, which lets point
                // be used without null checks below.
                Accordion(
                    titles = Biomarker.Category.entries.map { it.displayName },
                    contents = { category ->
                        val cat = Biomarker.Category.entries.first { it.displayName == category }
                        val biotypes =
                            Biomarker.entries.filter { it.category == cat }.associateWith { biotype ->
                                datapoints.value.firstOrNull { it.biomarker == biotype }
                            }.filterValuesNotNull()

                        Column(
                            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                        ) {
                            // A tap opens the biomarker's own page, while a long press selects
                            // this datapoint for editing.
                            biotypes.forEach { (type, point) ->
                                ListItem(
                                    modifier = Modifier.combinedClickable(
                                        onClick = { navController.navigate(BiomarkerPage(type)) },
                                        onLongClick = { selectedPoint.value = point }
                                    ), leadingContent = null, headlineContent = {
                                        Text(type.displayName)
                                    }, supportingContent = {
                                        val warningColor = Color(0xFFE6D753)
                                        val goodColor = Color(0xFF4CAF50)
                                        val badColor = Color(0xFFF44336)

                                        when (type.normalRanges.entries.firstOrNull { point.value in it.value }?.key) {
                                            // The pill comes from the first normalRanges entry
                                            // whose range contains the value, so if ranges
                                            // overlapped the map's iteration order would decide.
                                            // GOOD and NORMAL both give the same green "Normal"
                                            // pill.
                                            RangeType.GOOD -> BasicPill("Normal", goodColor, Color.Black)
                                            RangeType.NORMAL -> BasicPill("Normal", goodColor, Color.Black)
                                            // Borderline results use the yellow warning colour,
                                            // and the out-of-range results further down use red.
                                            RangeType.BORDERLINE_LOW -> BasicPill(
                                                "Low",
                                                warningColor,
                                                Color.Black
                                            )

                                            RangeType.BORDERLINE_HIGH -> BasicPill(
                                                "High",
                                                warningColor,
                                                Color.Black
                                            )

                                            RangeType.BAD_HIGH -> BasicPill("High", badColor, Color.Black)
                                            RangeType.BAD_LOW -> BasicPill("Low", badColor, Color.Black)
                                            // A value that falls in none of the ranges gets a
                                            // yellow "Abnormal" pill.
                                            null -> BasicPill("Abnormal", warningColor, Color.Black)
                                        }
                                    }, trailingContent = {
                                        Text(buildAnnotatedString {
                                            withStyle(MaterialTheme.typography.titleMedium.toSpanStyle()) {
                                                // Only the number takes the titleMedium style, and
                                                // the space and unit after it stay plain, so a value
                                                // of 5.2 in unit U reads "5.2 U" with only "5.2"
                                                // emphasised.
                                                append(point.getValue(point.unit).toString())
                                            }
                                            append(" ")
                                            append(point.unit)
                                        })
                                    }, overlineContent = null
                                )
                            }
                        }
                    }, leadingContent = {
                        Text(
                            text = report.value?.date?.toStringDefault() ?: "",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    })
            }
        }
    }

    // The dialog exists only while a point is selected, and it refers to that point.
    selectedPoint.value?.let {
        Dialog(onDismissRequest = { selectedPoint.value = null }) {
            Card {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(16.dp)
                ) {
                    // These states are not keyed on the point, but the dialog leaves composition
                    // whenever the selection is cleared, so they start over from the next point
                    // that is long-pressed.
                    val biomarker = remember { mutableStateOf(it.biomarker) }
                    // The quantity starts as the stored value expressed in the point's own unit.
                    val quantity = remember { mutableStateOf(it.getValue(it.unit)) }
                    val unit = remember { mutableStateOf(it.unit) }
                    // Valid starts true because the starting value came from a stored point, and
                    // after that the number field reports changes.
                    val valid = remember { mutableStateOf(true) }

                    // The options are the same display names that fromDisplayName resolves, so the
                    // non-null assertion expects a match. When the new biomarker does not accept
                    // the current unit, the unit resets to its first option, which requires
                    // unitOptions to be non-empty.
                    OutlinedSelectionDropdown(
                        options = Biomarker.entries.map { biomarker -> biomarker.displayName },
                        default = it.biomarker.displayName,
                        onSelection = { biomarkerName ->
                            biomarker.value = Biomarker.fromDisplayName(biomarkerName)!!
                            if (unit.value !in biomarker.value.unitOptions) unit.value = biomarker.value.unitOptions.first()
                        },
                        label = "Biomarker"
                    )
                    // Invalid input only disables Save through valid and does not stop quantity
                    // from updating.
                    OutlinedNumberField(
                        value = quantity.value, onValueChange = { quantity.value = it },
                        onValidityChange = { valid.value = it }, label = "Quantity"
                    )
                    // Unit options come from the biomarker chosen above; the field starts again
                    // when it changes.
                    key(biomarker.value) {
                        // By the time this dropdown is rebuilt, unit.value has already been moved
                        // into the new biomarker's options by the selection handler above.
                        OutlinedSelectionDropdown(
                            options = biomarker.value.unitOptions,
                            default = unit.value,
                            onSelection = { s -> unit.value = s },
                            label = "Unit"
                        )
                    }
                    // The save runs on a detached IO scope and the dialog closes at once, without
                    // waiting for it. The State holders themselves are passed, so saveDatapoint
                    // reads their current values when it runs, and it gets the datapoints state
                    // too.
                    Button(
                        onClick = {
                            CoroutineScope(Dispatchers.IO).launch {
                                saveDatapoint(it, reportID, biomarker, quantity, unit, datapoints)
                            }
                            selectedPoint.value = null
                        }, modifier = Modifier.align(Alignment.End), enabled = valid.value
                    ) {
                        Text("Save")
                    }
                }
            }
        }
    }
}

/**
 * Shows Base64-encoded images one per page, or a centred message when there are none.
 */
@Composable
fun ImagePager(
    base64Images: List<String>,
    modifier: Modifier = Modifier
) {
    // The pager state is remembered on every composition, before the early return, and its page
    // count follows the current list size.
    val pagerState = rememberPagerState { base64Images.size }

    if (base64Images.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No images to display.")
        }
        // Returning here means no pager is built for an empty list.
        return
    }

    HorizontalPager(
        state = pagerState,
        modifier = modifier
    ) { page ->
        val base64String = base64Images[page]
        // The description numbers pages from one, so page index 0 of three images reads "Image 1
        // of 3".
        Base64Image(
            base64String = base64String,
            contentDescription = "Image ${page + 1} of ${base64Images.size}",
        )
    }
}

/**
 * A composable that takes a Base64 string and displays the corresponding bitmap.
 * Handles decoding, loading state, and error state.
 */
@Composable
fun Base64Image(
    base64String: String,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    // State to hold the decoded bitmap. This will be cached.
    val imageBitmap = remember(base64String) { mutableStateOf<ImageBitmap?>(null) }
    // State for loading indicator
    val isLoading = remember(base64String) { mutableStateOf(true) }
    // State for error handling
    val hasError = remember(base64String) { mutableStateOf(false) }

    // LaunchedEffect runs its block when the composable enters the composition
    // and when the keys (base64String) change.
    LaunchedEffect(base64String) {
        // Both flags are reset at the start of each run so a new string shows the spinner and does
        // not keep the previous string's error.
        isLoading.value = true
        hasError.value = false
        try {
            // Run the potentially slow decoding work on a background thread.
            imageBitmap.value = withContext(Dispatchers.IO) {
                // Any exception from decoding is caught below, and imageBitmap then keeps its
                // earlier value, null for a new string.
                decodedBitmap(base64String)
            }
        } catch (e: Exception) {
            // If an error occurs, print the stack trace and update the state.
            e.printStackTrace()
            // With this set, the error text replaces the image once loading ends.
            hasError.value = true
        } finally {
            // Whether it succeeds or fails, we're no longer loading.
            isLoading.value = false
        }
    }

    // Box is used to center the loading/error indicator
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The order matters: loading is checked before error, so the spinner shows until the
        // finally block runs, and only then is an error or the image shown.
        when {
            // Show a loading spinner while the image is being decoded
            isLoading.value -> {
                // This also covers the first composition, because isLoading starts true before the
                // effect has run.
                CircularProgressIndicator()
            }
            // Show an error message if decoding failed
            hasError.value -> {
                // Only a thrown exception leads here, while a decode that returns without throwing
                // goes to the image branch.
                Text("Failed to load image.")
            }
            // Otherwise, display the image
            else -> {
                // If no bitmap was produced without an error being flagged, this branch draws
                // nothing inside the centred box.
                imageBitmap.value?.let { bitmap ->
                    Image(
                        bitmap = bitmap,
                        contentDescription = contentDescription,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}
