package com.gardetra.tv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gardetra.tv.data.local.entity.RestaurantEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO for restaurant operations.
 */
@Dao
interface RestaurantDao {

    /**
     * Only the row with id 1 is read; the mapper stores the restaurant under that id.
     */
    @Query("SELECT * FROM restaurants WHERE id = 1")
    fun getRestaurantFlow(): Flow<RestaurantEntity?>

    @Query("SELECT * FROM restaurants WHERE id = 1")
    suspend fun getRestaurant(): RestaurantEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRestaurant(restaurant: RestaurantEntity)

    /**
     * Updates only the matching row; if no restaurant has that id, nothing changes and no error is
     * raised.
     */
    @Query("UPDATE restaurants SET cachedLogoPath = :logoPath WHERE id = :restaurantId")
    suspend fun updateCachedLogoPath(restaurantId: Int, logoPath: String?)

    @Query("DELETE FROM restaurants")
    suspend fun deleteAll()
}
