/*
 * Wraps a preferences DataStore with typed getters and setters keyed by plain names. Reads are
 * synchronous and come from an in-memory map, which is loaded by a blocking read at construction
 * and then replaced on each emission by a collector started in init. Writes are suspend calls that
 * go through DataStore edits, and the getters see them only after that collector stores the next
 * snapshot. Each typed pair funnels into the same two generic helpers, which pick the key type
 * from the reified type argument.
 */
package com.obritra.app

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.byteArrayPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DataStoreUtils(private val dataStore: DataStore<Preferences>) {
    /**
     * Starts from the preferences as stored, so the getters see them from the first read on.
     */
    @Volatile
    private var stateMap: Map<Preferences.Key<*>, Any> = runBlocking { dataStore.data.first().asMap() }

    init {
        // Keeps an in-memory snapshot of the stored preferences for synchronous reads
        CoroutineScope(Dispatchers.IO).launch {
            // Each emission replaces the whole map reference rather than mutating it, so a reader
            // sees one complete snapshot; @Volatile makes the new reference visible to reading
            // threads.
            dataStore.data.collect { preferences ->
                stateMap = preferences.asMap()
            }
        }
    }


    private inline fun <reified T> preferencesKey(name: String): Preferences.Key<T> {
        @Suppress("UNCHECKED_CAST")
        return when (T::class) {
            String::class -> stringPreferencesKey(name) as Preferences.Key<T>
            Long::class -> longPreferencesKey(name) as Preferences.Key<T>
            Int::class -> intPreferencesKey(name) as Preferences.Key<T>
            Boolean::class -> booleanPreferencesKey(name) as Preferences.Key<T>
            ByteArray::class -> byteArrayPreferencesKey(name) as Preferences.Key<T>
            else -> throw IllegalArgumentException("Unsupported type")
        }
    }

    private inline fun <reified T> getValue(name: String): T? {
        val key = preferencesKey<T>(name)
        // Returns null when the name has no entry in the current snapshot.
        return stateMap[key] as T?
    }

    private suspend inline fun <reified T> setValue(name: String, value: T, onlyIfAbsent: Boolean = false) {
        dataStore.edit { preferences ->
            // Keys compare by name only, so this detects an existing entry of any type
            if (onlyIfAbsent && preferences.contains(longPreferencesKey(name))) {
                return@edit
            }
            val key = preferencesKey<T>(name)
            preferences[key] = value
        }
    }

    fun getString(name: String): String? {
        return getValue<String>(name)
    }

    /**
     * Each public setter forwards to setValue, so onlyIfAbsent behaves the same way for every
     * supported type.
     */
    suspend fun setString(name: String, value: String, onlyIfAbsent: Boolean = false) {
        setValue(name, value, onlyIfAbsent)
    }

    fun getBoolean(name: String): Boolean? {
        return getValue<Boolean>(name)
    }

    suspend fun setBoolean(name: String, value: Boolean, onlyIfAbsent: Boolean = false) {
        setValue(name, value, onlyIfAbsent)
    }

    fun getLong(name: String): Long? {
        return getValue<Long>(name)
    }

    suspend fun setLong(name: String, value: Long, onlyIfAbsent: Boolean = false) {
        setValue(name, value, onlyIfAbsent)
    }

    fun getInt(name: String): Int? {
        return getValue<Int>(name)
    }

    suspend fun setInt(name: String, value: Int, onlyIfAbsent: Boolean = false) {
        setValue(name, value, onlyIfAbsent)
    }

    fun getByteArray(name: String): ByteArray? {
        return getValue<ByteArray>(name)
    }

    suspend fun setByteArray(name: String, value: ByteArray, onlyIfAbsent: Boolean = false) {
        setValue(name, value, onlyIfAbsent)
    }

}
