/*
 * Sets up Android storage: a preferences DataStore file under the app files directory and a Room
 * database builder under the app database directory.
 */
package com.obritra.app

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File

fun createDataStore(context: Context): DataStore<Preferences> =
    createDataStore(
        producePath = {
            val file = File(context.filesDir, "dice.preferences_pb")
            file.absolutePath
        }
    )

fun getDatabaseBuilder(context: Context): RoomDatabase.Builder<AppDatabase> {
    // The application context is used here and in the builder, so the passed activity is not kept.
    val dbFile = context.applicationContext.getDatabasePath("my_room.db")
    return Room.databaseBuilder<AppDatabase>(
        context = context.applicationContext, name = dbFile.absolutePath
    )
}
