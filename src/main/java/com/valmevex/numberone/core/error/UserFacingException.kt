package com.valmevex.numberone.core.error

/**
 * A domain/parsing error already authored as a safe, user-facing message
 * rather than a wrapped internal `Throwable`.
 */
class UserFacingException(message: String) : Exception(message)
