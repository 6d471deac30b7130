/*
 * Branch record whose display name uses Arabic when the English name is blank.
 */
package com.gardetra.tv.domain.model

data class Branch(
    val id: Int,
    val nameAr: String,
    val nameEn: String,
    val screenCount: Int
) {
    val displayName: String
        get() = nameEn.ifBlank { nameAr }
}
