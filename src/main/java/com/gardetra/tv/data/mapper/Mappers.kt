package com.gardetra.tv.data.mapper

import com.gardetra.tv.data.local.entity.BranchEntity
import com.gardetra.tv.data.local.entity.MediaItemEntity
import com.gardetra.tv.data.local.entity.ScreenEntity
import com.gardetra.tv.data.local.entity.ScreenWithMedia
import com.gardetra.tv.data.remote.dto.BranchDto
import com.gardetra.tv.data.remote.dto.MediaDto
import com.gardetra.tv.data.remote.dto.ScreenDto
import com.gardetra.tv.domain.model.Branch
import com.gardetra.tv.domain.model.DownloadState
import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.MediaType
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.model.ScreenOrientation
import com.gardetra.tv.domain.model.TransitionConfig
import com.gardetra.tv.domain.model.TransitionType

fun BranchDto.toEntity() = BranchEntity(
    id = branchId,
    nameAr = nameAr,
    nameEn = nameEn,
    screenCount = numOfScreens,
    lastSyncedAt = System.currentTimeMillis()
)

fun BranchEntity.toDomain() = Branch(
    id = id,
    nameAr = nameAr,
    nameEn = nameEn,
    screenCount = screenCount
)

fun BranchDto.toDomain() = Branch(
    id = branchId,
    nameAr = nameAr,
    nameEn = nameEn,
    screenCount = numOfScreens
)

/**
 * Only an isHidden value of exactly 1 counts as hidden, so 0 or 2 both give false. displayOrder is
 * not set, so it takes the entity default of 0.
 */
fun ScreenDto.toEntity() = ScreenEntity(
    id = screenId,
    branchId = branchId,
    name = screenName,
    orientation = orientation,
    transitionType = transitionType,
    transitionDuration = transitionDuration,
    isHidden = isHidden == 1,
    sharedScreenGroupId = sharedScreenGroupId,
    lastSyncedAt = System.currentTimeMillis()
)

/**
 * The stored degrees and transition string are parsed by the domain enums. mediaItems defaults to
 * empty, so a bare screen entity maps to a screen with no media.
 */
fun ScreenEntity.toDomain(mediaItems: List<MediaItem> = emptyList()) = Screen(
    id = id,
    branchId = branchId,
    name = name,
    orientation = ScreenOrientation.fromDegrees(orientation),
    transition = TransitionConfig(
        type = TransitionType.from(transitionType),
        durationSeconds = transitionDuration
    ),
    isHidden = isHidden,
    sharedScreenGroupId = sharedScreenGroupId,
    mediaItems = mediaItems
)

fun ScreenWithMedia.toDomain() = screen.toDomain(
    mediaItems.map { it.toDomain() }
)

fun MediaDto.toEntity(screenId: Int) = MediaItemEntity(
    id = mediaId,
    screenId = screenId,
    name = mediaName,
    displayOrder = displayOrder,
    fileId = fileId,
    url = mediaUrl,
    type = MediaType.from(fileType).name,
    localPath = null,
    downloadState = "PENDING",
    fileSizeBytes = null,
    lastSyncedAt = System.currentTimeMillis()
)

/**
 * valueOf throws IllegalArgumentException if a stored string is not an exact constant name.
 */
fun MediaItemEntity.toDomain() = MediaItem(
    id = id,
    screenId = screenId,
    name = name,
    displayOrder = displayOrder,
    fileId = fileId,
    url = url,
    type = MediaType.valueOf(type),
    localPath = localPath,
    downloadState = DownloadState.valueOf(downloadState),
    fileSizeBytes = fileSizeBytes,
    lastSyncedAt = lastSyncedAt
)

/**
 * Unlike MediaDto.toEntity, keeps localPath, download state, size and the existing lastSyncedAt.
 */
fun MediaItem.toEntity() = MediaItemEntity(
    id = id,
    screenId = screenId,
    name = name,
    displayOrder = displayOrder,
    fileId = fileId,
    url = url,
    type = type.name,
    localPath = localPath,
    downloadState = downloadState.name,
    fileSizeBytes = fileSizeBytes,
    lastSyncedAt = lastSyncedAt
)
