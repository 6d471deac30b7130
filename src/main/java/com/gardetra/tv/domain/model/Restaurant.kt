/*
 * Holds a branch's id, name, subdomain and two possible logo sources: a remote URL or a cached
 * local path.
 */
package com.gardetra.tv.domain.model

/**
 * Restaurant / Branch information
 */
data class Restaurant(
    val id: Int,
    val name: String,
    val logoUrl: String?,
    val subdomain: String,
    val cachedLogoPath: String? = null
) {
    /**
     * True when either source is non-blank, so a blank cached path with a set URL still counts.
     */
    val hasLogo: Boolean get() = !cachedLogoPath.isNullOrBlank() || !logoUrl.isNullOrBlank()
}
