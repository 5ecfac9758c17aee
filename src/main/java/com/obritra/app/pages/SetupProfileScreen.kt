/*
 * Collects a name and a birthday for a profile setup step, saves them through
 * platform.dataStoreUtils, and then moves to the first-report page. The composable keeps name,
 * birthday and picker visibility in remembered MutableState objects, and it reads or writes them
 * only through the small private helpers. A derived flag decides whether the Save button is
 * visible. That button launches a coroutine that writes name, birthday and setupStage in that
 * order and then navigates. The birthday field cannot be typed into: a completed tap opens
 * DatePickerModal, and the chosen date is written back into the birthday state.
 */
package com.obritra.app.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.obritra.app.DatePickerModal
import com.obritra.app.SetupFirstReportPage
import com.obritra.app.platform
import com.obritra.app.toStringDefault

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

// the state
private fun readName(state: MutableState<String>): String = state.value

/**
 * Returns null until a date has been picked, which keeps canSave false.
 */
private fun readBirthday(state: MutableState<LocalDate?>): LocalDate? = state.value

private fun isShowingBirthdayModal(state: MutableState<Boolean>): Boolean = state.value

/**
 * Reading State.value during composition subscribes the caller, so AnimatedVisibility recomposes
 * whenever canSave flips.
 */
private fun isSaveEnabled(state: State<Boolean>): Boolean = state.value

// the mutate
private fun setName(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The value is non-null, so this helper can set the birthday but never clear it back to null.
 */
private fun setBirthday(state: MutableState<LocalDate?>, value: LocalDate) {
    state.value = value
}

private fun setShowBirthdayModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Runs in the screen's rememberCoroutineScope, so leaving the composition cancels a save that is
 * still writing. Callers must ensure that birthday is non-null.
 */
private fun launchSave(
    scope: CoroutineScope,
    navController: NavController,
    name: MutableState<String>,
    birthday: MutableState<LocalDate?>
) {
    scope.launch {
        platform.dataStoreUtils.setString("name", readName(name))
        // The non-null assertion relies on Save being reachable only while canSave is true.
        // toEpochDays stores days since 1970-01-01, so 1970-01-11 is saved as 10.
        platform.dataStoreUtils.setLong("birthday", readBirthday(birthday)!!.toEpochDays())
        // setupStage is written after name and birthday, so a cancelled save leaves it unset.
        platform.dataStoreUtils.setInt("setupStage", 1)
        // A second tap on Save does not push the next page again.
        navController.navigate(SetupFirstReportPage) { launchSingleTop = true }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetupProfileScreen(navController: NavController) {
    // Name starts empty, so the Save button is hidden on the first composition.
    val name = remember { mutableStateOf("") }
    val birthday = remember { mutableStateOf<LocalDate?>(null) }
    val scope = rememberCoroutineScope()

    // derivedStateOf recomputes only when name or birthday change, and remember keeps one derived
    // object across recompositions. For example, name "A" with no birthday gives false, and
    // picking a date then gives true.
    val canSave = remember {
        derivedStateOf {
            readName(name) != "" && readBirthday(birthday) != null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Tell Us About Yourself",
                        fontWeight = FontWeight.Bold
                    )
                }
            )
        },
        floatingActionButton = {
            // Show button with animation
            AnimatedVisibility(visible = isSaveEnabled(canSave)) {
                FloatingActionButton(
                    onClick = { launchSave(scope, navController, name, birthday) }
                ) { Text("Save") }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Intro text
            Text(
                "These details will help customize your experience and provide accurate recommended ranges for your biomarkers."
            )

            Spacer(Modifier.height(16.dp))

            OutlinedTextField(
                value = readName(name),
                onValueChange = { setName(name, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") }
            )

            Spacer(Modifier.height(16.dp))

            // Read-only birthday field; tapping it opens the date picker
            val showBirthdayModal = remember { mutableStateOf(false) }

            // While no date is chosen the field shows an empty string. onValueChange ignores input
            // because the field is read-only.
            OutlinedTextField(
                value = readBirthday(birthday)?.toStringDefault().orEmpty(),
                onValueChange = {},
                readOnly = true,
                label = { Text("Birthday") },
                trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = "Select date") },
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(readBirthday(birthday)) {
                        // The block is keyed on the current birthday, so it restarts when the date
                        // changes. The Initial pass lets it see each down and up before the text
                        // field's own handlers.
                        awaitEachGesture {
                            // Treat as tap, not long-press
                            awaitFirstDown(pass = PointerEventPass.Initial)
                            // This returns null when the gesture is cancelled or consumed or the
                            // pointer leaves the field, so dragging off the field does not open
                            // the picker.
                            val up = waitForUpOrCancellation(pass = PointerEventPass.Initial)
                            if (up != null) {
                                setShowBirthdayModal(showBirthdayModal, true)
                            }
                        }
                    }
            )

            // Show picker when active
            if (isShowingBirthdayModal(showBirthdayModal)) {
                // Selecting a date only writes birthday. Hiding the picker is left entirely to the
                // onDismiss callback, which resets the flag.
                DatePickerModal(
                    onDateSelected = { setBirthday(birthday, it) },
                    onDismiss = { setShowBirthdayModal(showBirthdayModal, false) }
                )
            }
        }
    }
}
