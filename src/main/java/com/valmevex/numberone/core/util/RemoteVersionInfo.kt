package com.valmevex.numberone.core.util

/** A newer release announced by the remote version file. */
data class RemoteVersionInfo(
    val versionCode: Long,
    val name: String,
    val force: Boolean,
    val url: String,
    val notes: String,
)
