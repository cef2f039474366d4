/*
 * Exists only to capture a Context when the provider is created. onCreate keeps it behind a weak
 * reference in the companion, and getWeakContext hands that reference out. Every data operation is
 * a no-op that returns null or 0.
 */
package com.zalrodor.provider.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import java.lang.ref.WeakReference

internal class ZalroDorCoreProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // If the context is null, contextRef stays null. Callers must also expect get() on the
        // reference to return null once the context is collected.
        contextRef = context?.let { WeakReference(it) }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        private var contextRef: WeakReference<Context>? = null

        fun getWeakContext(): WeakReference<Context>?{
            return contextRef
        }
    }
}
