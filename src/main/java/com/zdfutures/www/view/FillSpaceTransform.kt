/*
 * Glide transformation that stretches the loaded bitmap to exactly the requested width and height,
 * ignoring aspect ratio. The disk-cache key, equals and hashCode all derive from the constant ID,
 * so every instance counts as the same transformation for caching.
 */
package com.zdfutures.www.view

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Glide transformation that stretches the image over the whole target (the captcha fills its box). */
class FillSpaceTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // When the sizes already match, the source bitmap is returned as is and no scaled copy is
        // made.
        if (toTransform.width == outWidth && toTransform.height == outHeight) return toTransform
        return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is FillSpaceTransform

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.zdfutures.www.view.FillSpaceTransform"
    }
}
