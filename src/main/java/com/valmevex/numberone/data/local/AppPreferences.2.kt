package com.valmevex.numberone.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process, and this file name must stay unique.
 */
private val Context.numberOneDataStore: DataStore<Preferences> by preferencesDataStore(name = "number_one_preferences")
