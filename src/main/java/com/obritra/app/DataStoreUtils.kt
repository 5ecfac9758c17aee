package com.obritra.app

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataStoreUtils(private val dataStore: DataStore<Preferences>) {
    /**
     * Stays empty until the collector delivers its first snapshot, so every getter returns null
     * until then.
     */
    private var stateMap: Map<Preferences.Key<*>, Any> = emptyMap()

    init {
        // Keeps an in-memory snapshot of the stored preferences for synchronous reads
        CoroutineScope(Dispatchers.IO).launch {
            // Each emission replaces the whole map, so entries removed from storage also disappear
            // here.
            dataStore.data.collect { preferences ->
                stateMap = preferences.asMap()
            }
        }
    }


    /**
     * Only these five types are supported; any other T fails at runtime with
     * IllegalArgumentException.
     */
    private inline fun <reified T> preferencesKey(name: String): Preferences.Key<T> {
        @Suppress("UNCHECKED_CAST")
        return when (T::class) {
            String::class -> PreferencesKeys.stringKey(name) as Preferences.Key<T>
            Long::class -> PreferencesKeys.longKey(name) as Preferences.Key<T>
            Int::class -> PreferencesKeys.intKey(name) as Preferences.Key<T>
            Boolean::class -> PreferencesKeys.booleanKey(name) as Preferences.Key<T>
            ByteArray::class -> PreferencesKeys.byteArrayKey(name) as Preferences.Key<T>
            else -> throw IllegalArgumentException("Unsupported type")
        }
    }

    private inline fun <reified T> getValue(name: String): T? {
        val key = preferencesKey<T>(name)
        // Keys match by name alone, so a value stored under the same name with another type makes
        // this cast throw ClassCastException.
        return stateMap[key] as T?
    }

    private suspend inline fun <reified T> setValue(name: String, value: T, onlyIfAbsent: Boolean = false) {
        dataStore.edit { preferences ->
            // Keys compare by name only, so this detects an existing entry of any type
            if (onlyIfAbsent && preferences.contains(PreferencesKeys.longKey(name))) {
                return@edit
            }
            val key = preferencesKey<T>(name)
            // Getters read stateMap, which changes only when the collector receives the new data,
            // so a read right after this write may still see the old value.
            preferences[key] = value
        }
    }

    fun getString(name: String): String? {
        return getValue<String>(name)
    }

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
