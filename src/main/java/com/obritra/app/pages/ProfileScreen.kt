/*
 * Shows an editable profile form for a name and a birthday, both read once from
 * platform.dataStoreUtils. Two pairs of state are kept: saved copies reflecting what storage
 * holds, and editing copies bound to the fields. canSave compares the pairs, and the save button
 * is only visible while it is true. Saving writes both keys and then copies the edited values into
 * the saved pair, which hides the button again. The birthday is kept as a count of epoch days and
 * is only changed through the date picker.
 */
package com.obritra.app.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.obritra.app.DatePickerModal
import com.obritra.app.MainPages
import com.obritra.app.NavBar
import com.obritra.app.platform
import com.obritra.app.toStringDefault

import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(navController: NavController) {
    // The !! means both "name" and "birthday" must already be stored before this screen opens, or
    // composition throws.
    var savedName by remember { mutableStateOf(platform.dataStoreUtils.getString("name")!!) }
    var savedBirthday by remember {
        mutableStateOf(platform.dataStoreUtils.getLong("birthday")!!)
    }

    var name by remember { mutableStateOf(savedName) }
    var birthday by remember { mutableStateOf(savedBirthday) }

    val scope = rememberCoroutineScope()
    // This recomputes whenever name, savedName, birthday or savedBirthday changes. For example, if
    // the saved name is "Ann" and the edited one is "Ann ", saving is allowed. A name of "  "
    // blocks saving whatever else changed.
    val canSave by remember { derivedStateOf { name.isNotBlank() && (name != savedName || birthday != savedBirthday) } }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Profile") })
        },
        bottomBar = { NavBar(navController, MainPages.Profile) },
        floatingActionButton = {
            AnimatedVisibility(canSave) {
                FloatingActionButton(onClick = {
                    scope.launch {
                        platform.dataStoreUtils.setString("name", name)
                        platform.dataStoreUtils.setLong("birthday", birthday)
                        // Updating the saved copies makes canSave false again, so the button
                        // animates out once the values match.
                        savedName = name
                        savedBirthday = birthday
                    }
                }) {
                    Icon(Icons.Default.Check, contentDescription = "Save")
                }
            }
        }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding).padding(16.dp)) {
            Text("These details will help customize your experience and provide accurate recommended ranges for your biomarkers.")
            Spacer(Modifier.height(16.dp))

            // Marking a blank name as an error uses the same isNotBlank check that keeps canSave
            // false.
            OutlinedTextField(name, { name = it }, label = { Text("Name") }, isError = name.isBlank(), modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))

            // This is remembered inside the Column, so an open picker stays open across
            // recompositions.
            var showBirthdayModal by remember { mutableStateOf(false) }
            // The birthday is stored as epoch days, so 0 is shown as 1970-01-01.
            val birthdayText = LocalDate.fromEpochDays(birthday).toStringDefault()
            OutlinedTextField(
                value = birthdayText,
                onValueChange = {},
                label = { Text("Birthday") },
                trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = "Select date") },
                readOnly = true,
                // The field is read-only; a completed tap opens the date picker
                modifier = Modifier.fillMaxWidth().pointerInput(birthday) {
                    // The Initial pass sees the press before the read-only text field handles it.
                    // Keying pointerInput on birthday restarts this loop whenever the date
                    // changes.
                    awaitEachGesture {
                        awaitFirstDown(pass = PointerEventPass.Initial)
                        val upEvent =
                            waitForUpOrCancellation(PointerEventPass.Initial)
                        // waitForUpOrCancellation returns null when the gesture is cancelled, so
                        // only a finished tap opens the picker.
                        if (upEvent != null) {
                            showBirthdayModal = true
                        }
                    }
                }
            )
            if (showBirthdayModal) {
                // In this code, the flag is only cleared by onDismiss. A chosen date changes only
                // the editing copy and is not stored until the save button is pressed.
                DatePickerModal(
                    onDateSelected = {
                        birthday = it.toEpochDays()
                    },
                    onDismiss = { showBirthdayModal = false }
                )
            }
        }
    }
}
