package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.Service

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Applies [primary] first; on a tie, orders services by their lowercased name.
 */
class ServiceNameComparator(private val primary: Comparator<Service>)
    : Comparator<Service> {
    override fun compare(a: Service, b: Service): Int {
        val p = primary.compare(a, b)
        if (p != 0) return p
        // Kotlin's lowercase() ignores the device locale, so ties order the same way on every
        // device.
        val na = a.name.lowercase()
        val nb = b.name.lowercase()
        // Names differing only in case compare equal, so their order is left to the sort.
        return compareValues(na, nb)
    }
}
