/*
 * Supplies a descending comparator for sorting operators.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

import com.valmevex.numberone.domain.model.VirtualNumberOperator

// Orders operators by success rate, highest first.
internal class OperatorSuccessRateComparator : Comparator<VirtualNumberOperator> {
    /**
     * The arguments to compareValues are swapped, which reverses natural order: rates 0.9 and 0.5
     * compare negative, so 0.9 sorts first.
     */
    override fun compare(first: VirtualNumberOperator, second: VirtualNumberOperator): Int = compareValues(second.successRate, first.successRate)
}
