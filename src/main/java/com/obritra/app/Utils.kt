/*
 * Shared Compose helpers. Three functions load data once in the background into a state holder,
 * and callers recompose when the result arrives. A date dialog turns the picked day into a kotlinx
 * LocalDate. The other functions wrap Material 3 text fields, a dropdown, an accordion, list items
 * and pills with fixed styling. The number field, dropdown and accordion keep their own remembered
 * state, seeded from their arguments on first composition, so later changes to those arguments
 * (the number, the default option, the title count) are not picked up.
 */
package com.obritra.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import obritra.composeapp.generated.resources.Res
import obritra.composeapp.generated.resources.baseline_chevron_right_24
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.format.MonthNames
import org.jetbrains.compose.resources.painterResource
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/* -------------------------------------------------------------------------- */
/*  Remember from DB                                                          */
/* -------------------------------------------------------------------------- */

@Composable
fun <T> rememberFromDatabase(retrieve: suspend () -> List<T>) =
    remember { mutableStateOf(listOf<T>()) }.apply {
        // Keyed on Unit, the effect runs once each time the caller enters composition, not on
        // recomposition, so a different retrieve lambda passed later is ignored. Until the load
        // finishes the state holds an empty list, which callers cannot tell apart from an empty
        // result.
        LaunchedEffect(Unit) {
            // The job is a child of the effect, so it is cancelled when the composable leaves
            // composition.
            launch(Dispatchers.IO) { value = retrieve() }
        }
    }

/**
 * Similar to [rememberFromDatabase] except the [List] of objects is saved so that
 * it is persistent across configuration changes.
 */
@Composable
fun <T> rememberSaveableFromDatabase(retrieve: suspend () -> List<T>) =
    rememberSaveable { mutableStateOf(listOf<T>()) }.apply {
        // The saved list is shown at once after a configuration change, but the effect starts
        // again in the new composition, so retrieve runs again and replaces the list when it
        // returns.
        LaunchedEffect(Unit) {
            launch(Dispatchers.IO) { value = retrieve() }
        }
    }

/**
 * Single-value form of the same one-shot load: the state is null until retrieve returns, so for a
 * nullable T a null result looks the same as still loading.
 */
@Composable
fun <T> rememberItemFromDatabase(retrieve: suspend () -> T) =
    remember { mutableStateOf<T?>(null) }.apply {
        LaunchedEffect(Unit) {
            launch(Dispatchers.IO) { value = retrieve() }
        }
    }

/* -------------------------------------------------------------------------- */
/*  Date pickers and formatters                                               */
/* -------------------------------------------------------------------------- */

@OptIn(ExperimentalTime::class)
fun kotlinx.datetime.LocalDate.toStringDefault(): String =
    "${MonthNames.ENGLISH_FULL.names[month.number - 1]} $day, $year"

/**
 * Pressing OK with no day picked only dismisses, without calling onDateSelected, and Cancel or
 * tapping outside always goes through onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalTime::class)
@Composable
fun DatePickerModal(onDateSelected: (kotlinx.datetime.LocalDate) -> Unit, onDismiss: () -> Unit) {
    val datePickerState = rememberDatePickerState()

    DatePickerDialog(onDismissRequest = onDismiss, confirmButton = {
        TextButton(onClick = {
            datePickerState.selectedDateMillis?.let {
                // The picker reports the chosen day as midnight UTC in epoch millis, so converting
                // with UTC gives back the same calendar day; a zone such as UTC-5 would turn that
                // midnight into 19:00 of the day before.
                onDateSelected(
                    Instant.fromEpochMilliseconds(it)
                        .toLocalDateTime(TimeZone.UTC).date
                )
            }
            onDismiss()
        }) {
            Text("OK")
        }
    }, dismissButton = {
        TextButton(onClick = onDismiss) {
            Text("Cancel")
        }
    }) {
        DatePicker(state = datePickerState)
    }
}

/* -------------------------------------------------------------------------- */
/*  A typed number text field                                                 */
/* -------------------------------------------------------------------------- */

@Composable
fun OutlinedNumberField(
    value: Double,
    onValueChange: (Double) -> Unit,
    onValidityChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // The raw text is the state, not the Double, so partial input like "-" or "1." can be typed;
    // it starts from value.toString(), e.g. 3.0 shows as "3.0".
    val (number, setNumber) = remember { mutableStateOf(value.toString()) }
    // Empty text also fails to parse, so clearing the field shows the error.
    val isError = number.toDoubleOrNull() == null

    OutlinedTextField(
        value = number,
        onValueChange = remember(onValueChange, onValidityChange) {
            { it: String ->
                setNumber(it)
                // The caller only receives parseable values; for text like "1.2x" it keeps the
                // last good number, while "1e3" parses and arrives as 1000.0.
                it.toDoubleOrNull()?.let(onValueChange)
                // This runs only on edits, so the caller's validity flag is not set on first
                // composition and should start as valid to match a seeded number.
                onValidityChange(it.toDoubleOrNull() != null)
            }
        },
        modifier = modifier,
        label = { Text(label) },
        supportingText = if (isError) ({ Text("Enter a number.") }) else null,
        isError = isError,
    )
}

/**
 * A read-only field anchors the menu; the shown text is local, starts at default whether or not
 * default is in options, and changes only when an item is clicked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutlinedSelectionDropdown(
    options: List<String>,
    default: String,
    label: String,
    modifier: Modifier = Modifier,
    onSelection: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    var selectedOptionText by remember { mutableStateOf(default) }

    // Tapping the anchor toggles the menu, and a tap outside closes it through onDismissRequest.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier,
    ) {
        OutlinedTextField(
            value = selectedOptionText,
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            colors = ExposedDropdownMenuDefaults.textFieldColors(),
        )

        // ExposedDropdownMenu needs no import because it is a member of the scope given by
        // ExposedDropdownMenuBox; with empty options it opens with no items.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item) },
                    onClick = {
                        selectedOptionText = item
                        expanded = false
                        onSelection(item)
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                )
            }
        }
    }
}

/**
 * An accordion of [titles] whose sections show [contents] when expanded, using [leadingContent]
 * for the content to appear alongside the collapse/open all button.
 */
@Suppress("SameParameterValue")
@Composable
fun Accordion(
    titles: List<String>,
    leadingContent: (@Composable () -> Unit)? = null,
    contents: @Composable (title: String) -> Unit,
) {
    // Create a list of booleans with the size of the titles
    val expandedStates = remember { mutableStateListOf(*List(titles.size) { false }.toTypedArray()) }
    // One flag per title, matched by position; derivedStateOf only recomputes when a flag changes,
    // and an empty list counts as all collapsed.
    val areAllCollapsed by remember { derivedStateOf { expandedStates.none { it } } }

    LazyColumn {
        item {
            // The header chevron points down (90°) while every section is closed and up (-90°)
            // once any is open.
            val rotationAngle by animateFloatAsState(targetValue = if (areAllCollapsed) 90f else -90f)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // With SpaceBetween a lone child would sit at the start, so the empty Box keeps
                // the toggle at the right edge.
                if (leadingContent != null) leadingContent()
                else Box(contentAlignment = Alignment.TopStart) {}

                Row(
                    modifier = Modifier.clickable {
                        // The derived value is read once before the loop because it would flip
                        // partway through the writes. For flags [false, true, false] it is false,
                        // so every flag is set to false and the label was "Close All".
                        val newState = areAllCollapsed
                        for (i in expandedStates.indices) expandedStates[i] = newState
                    }
                ) {
                    Text(if(areAllCollapsed) "Expand All" else "Close All")
                    Icon(
                        painter = painterResource(Res.drawable.baseline_chevron_right_24),
                        contentDescription = null,
                        modifier = Modifier.rotate(rotationAngle)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
        }

        // Each row's chevron turns from 0° to 90° when open, and tapping anywhere in the row
        // toggles only that row's flag.
        itemsIndexed(titles) { index, title ->
            val rotationAngle by animateFloatAsState(targetValue = if (expandedStates[index]) 90f else 0f)

            Column(
                modifier = Modifier
                    .clickable {
                        expandedStates[index] = !expandedStates[index]
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(text = title)
                    Icon(
                        painter = painterResource(Res.drawable.baseline_chevron_right_24),
                        contentDescription = null,
                        modifier = Modifier.rotate(rotationAngle)
                    )
                }
                // Section contents are composed only while open, so any state inside them is lost
                // when the section closes.
                if (expandedStates[index]) {
                    contents(title)
                }
            }
        }
    }
}

@Composable
fun ListItemNice(
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    overlineContent: @Composable (() -> Unit)? = null,
    supportingContent: @Composable (() -> Unit)? = null,
    leadingContent: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    colors: ListItemColors = ListItemDefaults.colors()
) {
    // The outer Box adds 8dp of side inset, while the caller's modifier goes on the ListItem
    // itself, ahead of the 20dp rounded clip that shapes the elevated surface.
    Box(modifier = Modifier.padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) {
        ListItem(
            headlineContent = headlineContent,
            modifier = modifier.clip(AbsoluteRoundedCornerShape(20.dp)),
            overlineContent = overlineContent,
            supportingContent = supportingContent,
            leadingContent = leadingContent,
            trailingContent = trailingContent,
            colors = colors,
            tonalElevation = 8.dp,
            shadowElevation = 8.dp,
        )
    }
}

/* -------------------------------------------------------------------------- */
/*  Extensions                                                                */
/* -------------------------------------------------------------------------- */

fun <K, V> Map<K, V?>.filterValuesNotNull() =
    filterValues { it != null }.mapValues { it.value!! }

/* -------------------------------------------------------------------------- */
/*  Composables                                                               */
/* -------------------------------------------------------------------------- */

@Composable
fun BasicPill(
    text: String,
    color: Color,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    // CircleShape on a wide, short surface gives fully rounded ends, and the label is always shown
    // uppercased in bold small type.
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = color
    ) {
        Text(
            text = text.uppercase(),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = textColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
