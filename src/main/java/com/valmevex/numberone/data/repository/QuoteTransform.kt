package com.valmevex.numberone.data.repository

/** Wraps a value in double quotes. */
internal val QuoteTransform: String.() -> CharSequence = { "\"$this\"" }
