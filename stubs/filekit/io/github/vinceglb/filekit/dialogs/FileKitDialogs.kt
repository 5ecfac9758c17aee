// Stand-in for FileKit's Android dialogs (filekit-dialogs), of which no Android build is served:
// only the members the app calls, picking a file through the activity's document-picking result
// API. filekit-core (PlatformFile, readBytes) is the real library.
package io.github.vinceglb.filekit.dialogs

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var documentPicker: ActivityResultLauncher<Array<String>>? = null
private var pendingPick: CompletableDeferred<Uri?>? = null

/**
 * Registers the document picker with [activity]; it must run before the activity is started, as
 * in onCreate.
 */
fun FileKit.init(activity: ComponentActivity) {
    documentPicker = activity.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        pendingPick?.complete(uri)
    }
}

/**
 * Only the File kind exists in this stub; FileKit's own FileKitType also has image and video
 * kinds.
 */
sealed interface FileKitType {
    class File(vararg val extensions: String) : FileKitType
}

/**
 * Opens the system's document picker for files of [type]; answers the picked file, or null when
 * the user cancels.
 */
suspend fun FileKit.openFilePicker(type: FileKitType = FileKitType.File()): PlatformFile? {
    val extensions = (type as FileKitType.File).extensions
    val mimeTypes = extensions.mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
        .ifEmpty { listOf("*/*") }
    val pick = CompletableDeferred<Uri?>()
    pendingPick = pick
    withContext(Dispatchers.Main) {
        checkNotNull(documentPicker) { "FileKit.init(activity) was not called" }.launch(mimeTypes.toTypedArray())
    }
    return pick.await()?.let { PlatformFile(it) }
}
