/*
 * Lists the four states a sync operation can be in, from idle through success or failure.
 */
package com.gardetra.tv.domain.model

/**
 * Sync states
 */
enum class SyncStatus {
    IDLE,
    SYNCING,
    SUCCESS,
    FAILED
}
