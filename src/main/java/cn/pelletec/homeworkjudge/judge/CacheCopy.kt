package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Copies each picked image into the app's cache (images/), named prefix_index, and returns the
 * copies in the same order. The caller deletes them after the upload.
 */
internal fun copyToCache(context: Context, uris: List<Uri>, prefix: String): List<File> {
    val dir = File(context.cacheDir, "images").apply { mkdirs() }
    val stamp = System.currentTimeMillis()
    return uris.mapIndexed { index, uri ->
        val file = File(dir, "${prefix}_${stamp}_$index.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        file
    }
}
