package com.valmevex.numberone.data.remote

import com.valmevex.numberone.domain.model.Service

import java.util.Comparator

import kotlin.comparisons.compareValues

/** Global service comparator: price ascending, then name, case-insensitive. */
fun serviceGlobalComparator(): Comparator<Service> {
    val byPrice = Comparator<Service> { a, b ->
        compareValues(a.price, b.price)
    }
    // Name only breaks price ties, so equal prices list A to Z regardless of case: "apple" before
    // "Banana".
    return ServiceNameComparator(byPrice)
}
