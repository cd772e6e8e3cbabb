/*
 * Compresses a batch of images in one job. The list of UploadImage travels through WorkManager
 * Data as a Java-serialized byte array under "filePaths". Each entry not marked skip gets its path
 * replaced by Tiny's compressed file, and the updated list is serialized back under the same key.
 */
package com.dorvolor.im.base.component

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zxy.tiny.Tiny
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class CompressImagesWork(
    context: Context,
    workerParams: WorkerParameters
) : Worker(
    context,
    workerParams
) {
    override fun doWork(): Result {
        val input = inputData.getByteArray("filePaths")

        // A missing byte array gives a null list, which is serialized as null instead of failing
        // the work.
        val deserialized: List<UploadImage>? = input?.let { deserialize(it) }

        val options = Tiny.FileCompressOptions()
        val mapup = deserialized?.map {
            // Only skip == true bypasses compression, so a null skip is compressed too.
            if (it.skip != true) {
                val tinyResult = Tiny.getInstance().source(it.path).asFile().apply {
                    withOptions(options)
                }.compressSync()
                it.path = tinyResult.outfile
            }
            it
        }?.toMutableList()


        // Serialize data into a byte array
        val serialized = serialize(mapup)

        return Result.success(Data.Builder().putByteArray("filePaths", serialized).build())
    }
}

fun serialize(obj: Any?): ByteArray {
    return ByteArrayOutputStream().use { bos ->
        ObjectOutputStream(bos).use { out ->
            out.writeObject(obj)
            out.flush()
        }
        bos.toByteArray()
    }
}

/**
 * This reverses serialize. A stream that holds something other than a list fails the cast with a
 * ClassCastException.
 */
fun deserialize(bytes: ByteArray): List<UploadImage> {
    return ByteArrayInputStream(bytes).use { bis ->
        ObjectInputStream(bis).use { it.readObject() } as MutableList<UploadImage>
    }
}
