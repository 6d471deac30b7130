/*
 * Binds each domain repository interface to its data-layer implementation. Consumers inject the
 * interface, and Dagger builds the concrete class through its injectable constructor.
 */
package com.gardetra.tv.di

import com.gardetra.tv.data.repository.BranchRepository
import com.gardetra.tv.data.repository.MediaRepository
import com.gardetra.tv.data.repository.RestaurantRepository
import com.gardetra.tv.data.repository.ScreenRepository
import com.gardetra.tv.domain.repository.IBranchRepository
import com.gardetra.tv.domain.repository.IMediaRepository
import com.gardetra.tv.domain.repository.IRestaurantRepository
import com.gardetra.tv.domain.repository.IScreenRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindBranchRepository(
        branchRepository: BranchRepository
    ): IBranchRepository

    @Binds
    @Singleton
    abstract fun bindScreenRepository(
        screenRepository: ScreenRepository
    ): IScreenRepository

    @Binds
    @Singleton
    abstract fun bindMediaRepository(
        mediaRepository: MediaRepository
    ): IMediaRepository

    @Binds
    @Singleton
    abstract fun bindRestaurantRepository(
        restaurantRepository: RestaurantRepository
    ): IRestaurantRepository
}
