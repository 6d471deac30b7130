/*
 * Qualifier that separates the socket HTTP client from the REST client.
 */
package com.gardetra.tv.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ForWebSocket
