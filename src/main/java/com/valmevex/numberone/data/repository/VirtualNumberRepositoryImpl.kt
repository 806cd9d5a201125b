/*
 * Checks the arguments for each virtual-number operation, forwards the call to a FiveSimGateway
 * and returns the outcome as a Result. Every public method runs its body through guard, so a
 * failed require check ends up as a failed Result carrying the mapped error, the same as a gateway
 * failure. Cancellation still propagates to the caller. The class keeps no state between calls,
 * and the constructor can replace the default FiveSimDataSource gateway.
 */
package com.valmevex.numberone.data.repository

import com.valmevex.numberone.core.error.AppException
import com.valmevex.numberone.core.error.ErrorMapper
import com.valmevex.numberone.core.localization.tr
import com.valmevex.numberone.core.log.AppLog
import com.valmevex.numberone.data.remote.FiveSimDataSource
import com.valmevex.numberone.data.remote.FiveSimGateway
import com.valmevex.numberone.domain.model.VirtualNumberCatalog
import com.valmevex.numberone.domain.model.VirtualNumberOrder
import com.valmevex.numberone.domain.model.VirtualNumberQuote
import com.valmevex.numberone.domain.repository.VirtualNumberRepository
import java.util.concurrent.CancellationException

/**
 * Virtual number repository. It delegates to the 5sim backend and wraps each
 * call in `Result`, mapping failures with [ErrorMapper]. Cancellation is
 * rethrown and other failures are logged.
 */
class VirtualNumberRepositoryImpl(
    private val source: FiveSimGateway = FiveSimDataSource(),
) : VirtualNumberRepository {

    /**
     * No arguments need checking here, so the gateway call runs directly inside guard.
     */
    override suspend fun catalog(): Result<VirtualNumberCatalog> = guard { source.catalog() }

    override suspend fun quote(countryCode: String, serviceCode: String): Result<VirtualNumberQuote> =
        guard {
            // require throws IllegalArgumentException inside guard, so a blank code yields a
            // failed Result with the localized message, and the gateway is never called.
            require(countryCode.isNotBlank() && serviceCode.isNotBlank()) { tr("اختر الدولة والخدمة") }
            source.quote(countryCode, serviceCode)
        }

    override suspend fun purchase(
        countryCode: String,
        serviceCode: String,
        operator: String,
        requestId: String,
    ): Result<VirtualNumberOrder> =
        guard {
            require(countryCode.isNotBlank() && serviceCode.isNotBlank() && operator.isNotBlank()) {
                tr("اختر الدولة والخدمة والمشغّل")
            }
            // The request id must be a hyphenated 36-character UUID such as
            // 123e4567-e89b-12d3-a456-426614174000. The same 32 hex digits without hyphens fail
            // the check, and nothing is sent.
            require(UUID_REGEX.matches(requestId)) { tr("معرّف طلب غير صالح") }
            source.purchase(countryCode, serviceCode, operator, requestId)
        }

    override suspend fun poll(activationId: String): Result<VirtualNumberOrder> =
        guard {
            // poll, requestNextSms and cancel share this blank-id check, so a blank id never
            // reaches the gateway.
            require(activationId.isNotBlank()) { tr("معرّف التفعيل مطلوب") }
            source.poll(activationId)
        }

    /**
     * A null from the gateway comes back as a successful Result holding null, which callers must
     * handle apart from a failure.
     */
    override suspend fun latestActivation(): Result<VirtualNumberOrder?> =
        guard { source.latestActivation() }

    override suspend fun requestNextSms(activationId: String): Result<VirtualNumberOrder> =
        guard {
            require(activationId.isNotBlank()) { tr("معرّف التفعيل مطلوب") }
            source.requestNextSms(activationId)
        }

    override suspend fun cancel(activationId: String): Result<VirtualNumberOrder> =
        guard {
            require(activationId.isNotBlank()) { tr("معرّف التفعيل مطلوب") }
            source.cancel(activationId)
        }

    override suspend fun registerDeviceToken(token: String): Result<Unit> =
        guard {
            // A blank token is rejected before registration, in the same way as the other checks.
            require(token.isNotBlank()) { tr("رمز الجهاز غير صالح") }
            source.registerDeviceToken(token)
        }

    /** Wraps a call in `Result`, mapping the failure through `ErrorMapper`. */
    private suspend fun <T> guard(block: suspend () -> T): Result<T> =
        runCatching { block() }.fold(
            onSuccess = { Result.success(it) },
            onFailure = {
                // Keep cancellation: rethrow CancellationException (a Result
                // must not swallow it); other failures are logged.
                if (it is CancellationException) throw it
                AppLog.warn(TAG, "virtual number call failed", it)
                Result.failure(AppException(ErrorMapper.classify(it), it))
            },
        )

    /**
     * Being in the companion, the regex is compiled once and shared by all instances rather than
     * built on every purchase.
     */
    private companion object {
        const val TAG = "VirtualNumber"

        // Standard UUID format; rejects malformed input before it is sent.
        val UUID_REGEX = Regex(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$",
        )
    }
}
