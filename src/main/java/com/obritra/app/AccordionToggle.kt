/*
 * Function object that flips the Boolean at one fixed index of a snapshot state list when invoked.
 */
package com.obritra.app

import androidx.compose.runtime.snapshots.SnapshotStateList

class AccordionToggle(
    private val expanded: SnapshotStateList<Boolean>,
    private val idx: Int
) : () -> Unit {
    override fun invoke() {
        expanded[idx] = !expanded[idx]
    }
}
