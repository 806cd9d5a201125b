package com.valmevex.numberone.core.error

/**
 * A typed error carrying an [AppError], so [ErrorMapper] can classify it without
 * string-sniffing raw exception messages. The exception message is the error's class name.
 */
class AppException(val error: AppError, cause: Throwable? = null) :
    Exception(error::class.simpleName, cause)
