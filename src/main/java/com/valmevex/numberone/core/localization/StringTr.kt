package com.valmevex.numberone.core.localization

// Extension form of tr(); kept out of AppStrings.kt, where it would clash with tr(String) on the JVM.
fun String.tr(): String = tr(this)
