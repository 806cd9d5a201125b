/*
 * Holds one legal text as a title, an updated label and ordered sections.
 */
package com.valmevex.numberone.core.legal

data class LegalDocument(
    val title: String,
    val updated: String,
    val sections: List<LegalSection>
)
