/*
 * Uses a ContentProvider only for its onCreate hook, which Android calls when it creates the
 * provider. That hook creates the chat SDK's video, audio, file and photo folders. The provider
 * serves no data: every query, type, insert, delete and update call returns null or zero.
 */
package com.dorvolor.im.android.sdk.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.dorvolor.im.sdk.client.TmmChatManager

import java.io.File

import timber.log.Timber

class StChatInitProvider : ContentProvider() {
    /**
     * Each path is read from TmmChatManager. mkdirs also creates any missing parent folders. A
     * folder that already exists is left untouched.
     */
    fun initDirectories() {
        var file = File(TmmChatManager.videoPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        file = File(TmmChatManager.audioPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        file = File(TmmChatManager.filePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        file = File(TmmChatManager.photoPath)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    override fun onCreate(): Boolean {
        Timber.d("====================im init======================")
        initDirectories()
        // Returning true reports that the provider loaded.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? {
        // No data is served, so every query gets null.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int {
        return 0
    }
}
