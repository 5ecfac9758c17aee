/*
 * Declares the per-target services that shared code reaches through one global: preferences
 * storage, database, PDF-to-image conversion and Base64 image decoding.
 */
package com.obritra.app

import androidx.compose.ui.graphics.ImageBitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import io.github.vinceglb.filekit.PlatformFile

abstract class Platform {
    abstract val name: String
    abstract val dataStore: DataStore<Preferences>
    abstract val database: AppDatabase
    abstract val dataStoreUtils: DataStoreUtils
    abstract suspend fun toImages(pdfFile: PlatformFile): List<String>
    abstract fun decodeBase64ToBitmap(base64String: String): ImageBitmap?
}

/**
 * Must be assigned before any read, or access throws.
 */
lateinit var platform: Platform
