package com.gardetra.tv.di

import android.content.Context
import coil.Coil
import coil.ImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The application's own loader, built once by GardeTraApplication.newImageLoader(), so the
     * memory monitor clears the same cache the screens draw from.
     */
    @Provides
    @Singleton
    fun provideImageLoader(@ApplicationContext context: Context): ImageLoader = Coil.imageLoader(context)
}
