/*
 * Suspending helper that hands a Base64 string to the platform decoder and returns its bitmap, or
 * null.
 */
package com.obritra.app.pages

import androidx.compose.ui.graphics.ImageBitmap
import com.obritra.app.platform

suspend fun decodedBitmap(base64String: String): ImageBitmap? = platform.decodeBase64ToBitmap(base64String)
