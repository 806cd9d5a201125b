/*
 * Two access levels as a plain enum: customer and admin.
 */
package com.valmevex.numberone.domain.model

enum class UserRole {
    CUSTOMER,
    ADMIN
}
