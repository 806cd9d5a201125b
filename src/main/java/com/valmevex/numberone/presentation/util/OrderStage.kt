package com.valmevex.numberone.presentation.util

/**
 * Order workflow stages. [step] is the stage's position on the order
 * progress track.
 */
enum class OrderStage(val step: Int) {
    PAYMENT_PENDING(0),
    UNDER_REVIEW(2),
    COMPLETED(3),
    /**
     * REJECTED shares step 2 with UNDER_REVIEW; no stage uses step 1.
     */
    REJECTED(2)
}
