package com.valmevex.numberone.core.error

/**
 * Opt-in "technical details" presentation, kept out of [ErrorMapper]'s
 * contract.
 *
 * By default the safe [ErrorMapper.toUserMessage] text is returned with a
 * bracketed category suffix. Diagnostics are only appended when
 * [showTechnicalDetails] is enabled explicitly by the caller; nothing is
 * enabled by default.
 */
object ErrorPresentation {
    @Volatile
    var showTechnicalDetails: Boolean = false

    fun describe(e: Throwable): String {
        val safe = ErrorMapper.toUserMessage(e)
        if (!showTechnicalDetails) {
            return "$safe\n\n[${ErrorMapper.classify(e).category.name}]"
        }
        // Unwraps one AppException level so the diagnostic names the underlying cause rather than
        // the wrapper.
        val root = (e as? AppException)?.cause ?: e
        val rootMessage = root.message
        // If the safe text already quotes the root message, appending it again would duplicate it.
        if (rootMessage != null && safe.contains(rootMessage)) return safe
        val diagnostic = listOfNotNull(
            root::class.simpleName,
            root.message?.takeIf { it.isNotBlank() },
        ).joinToString(": ")
        // Empty when the class has no simple name and the message is null or blank.
        if (diagnostic.isBlank() || safe.contains(diagnostic)) return safe
        return "$safe\n\n[$diagnostic]"
    }
}
