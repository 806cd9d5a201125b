/*
 * One headed block of body text within a legal document.
 */
package com.valmevex.numberone.core.legal

data class LegalSection(
    val heading: String,
    val body: String
)
