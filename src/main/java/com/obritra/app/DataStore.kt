package com.obritra.app

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath

/**
 * DataStore allows one active instance per file, so a file opened again (a new activity) gets the
 * instance it already has.
 */
private val dataStores = mutableMapOf<String, DataStore<Preferences>>()

/**
 * producePath runs on every call, but only the first call for a path creates a store. The lock
 * keeps two threads from creating two stores for one file.
 */
fun createDataStore(producePath: () -> String): DataStore<Preferences> = synchronized(dataStores) {
    val path = producePath()
    dataStores.getOrPut(path) { PreferenceDataStoreFactory.createWithPath(produceFile = { path.toPath() }) }
}
