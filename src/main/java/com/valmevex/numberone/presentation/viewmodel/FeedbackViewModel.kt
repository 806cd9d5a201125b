package com.valmevex.numberone.presentation.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmevex.numberone.core.error.ErrorMapper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * ViewModel 공통 기반 클래스.
 *
 * 역할:
 *  - loading / error / message 상태를 일관되게 관리한다.
 *  - 비동기 작업(run)을 실행하고, 예외를 [ErrorMapper] 로 매핑한다.
 *
 * 각 ViewModel에서 개별적으로 try/catch 를 반복하지 않도록 한다.
 */
open class FeedbackViewModel : ViewModel() {

    // ------------------------------------------------------------------
    // 공통 상태
    // ------------------------------------------------------------------

    /** 비동기 작업 중 여부. true 일 때 UI에서 로딩 인디케이터를 표시한다. */
    var loading by mutableStateOf(false)
        protected set

    /** 실행 실패 시 화면에 표시할 오류 메시지. */
    var error by mutableStateOf<String?>(null)
        protected set

    /** 작업 성공 시 화면에 표시할 성공 메시지. */
    var message by mutableStateOf<String?>(null)
        protected set

    // ------------------------------------------------------------------
    // 공통 작업 실행 헬퍼
    // ------------------------------------------------------------------

    /**
     * 비동기 작업 한 건을 실행한다.
     *
     * - 이미 로딩 중이면 중복 실행을 무시한다.
     * - 실행 전에 [error] 와 [message] 를 비운다.
     * - 예외 발생 시 [ErrorMapper] 로 사람이 읽을 수 있는 문구를 만들어 [error] 에 반영한다.
     */
    protected fun run(task: suspend () -> Unit) {
        // The flag is checked here but only set inside launch. viewModelScope starts the body at
        // once when called on the main thread, so a second call made then is ignored.
        if (loading) return
        viewModelScope.launch {
            loading = true
            // These are cleared before the task runs, so a message or error the task sets itself
            // is kept.
            error = null
            message = null
            try {
                task()
            } catch (cancellation: CancellationException) {
                // 코루틴 취소는 삼키지 않고 위로 전파한다. viewModelScope 가 취소될 때
                // 에러 메시지를 건드리지 않도록 하기 위함이다.
                throw cancellation
            } catch (exception: Exception) {
                // Only Exception is caught, so other Throwables propagate. error is set before
                // onTaskFailed, so the hook can read it.
                error = describeError(exception)
                onTaskFailed(exception)
            } finally {
                // This also runs on cancellation, so a cancelled task does not leave loading true.
                loading = false
            }
        }
    }

    /**
     * [run] 에서 발생한 예외를 사람이 읽을 수 있는 문구로 변환한다.
     *
     * 기본 구현은 [ErrorMapper] 의 공통 매핑을 사용한다.
     * 특정 ViewModel이 도메인 고유 예외를 다르게 표현해야 할 때만 override 한다.
     */
    protected open fun describeError(e: Throwable): String =
        ErrorMapper.toUserMessage(e)

    /**
     * [run] 에서 예외가 발생했을 때 추가로 처리할 일을 정의한다.
     *
     * 기본 구현은 아무 동작도 하지 않는다 (no-op).
     *
     * 주의: 여기서 예외를 다시 던지지 말 것. 로딩 상태 정리는 [run] 의 finally 가 맡는다.
     */
    protected open fun onTaskFailed(e: Throwable) {
        // 기본: 아무 일도 하지 않음. 필요한 서브클래스에서 override.
    }
}
