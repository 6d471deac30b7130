package com.gardetra.tv.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

// Qualifier for application-scoped coroutine scope
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
