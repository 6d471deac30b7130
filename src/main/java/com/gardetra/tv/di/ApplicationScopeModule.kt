/*
 * Supplies one process-wide coroutine scope on the Default dispatcher, bound as a plain
 * CoroutineScope without a qualifier.
 */
package com.gardetra.tv.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object ApplicationScopeModule {

    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope {
        // SupervisorJob keeps one failed child coroutine from cancelling its siblings or the
        // scope.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
