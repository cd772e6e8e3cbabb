/*
 * Builds a group avatar bitmap. It loads every member avatar concurrently on the IO dispatcher,
 * and a placeholder replaces any avatar that fails to load. It then checks that the composer is a
 * GridAvatarComposer and composes the bitmaps into a 44dp square with 0.5dp gaps on a light
 * background. Any exception outside the per-avatar loads, including an unsupported composer,
 * returns the default group icon instead.
 */
package com.dorvolor.im.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.Glide as GlideApp
import com.blankj.utilcode.util.ImageUtils
import com.dorvolor.im.R
import com.blankj.utilcode.util.SizeUtils
import image.avatar.AvatarComposer
import image.avatar.GridAvatarComposer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import timber.log.Timber

object GroupUtils {
    suspend fun createGroupAvatar(
        context: Context?,
        composer: AvatarComposer,
        groupMembersAvatar: List<String>
    ): Bitmap {
        try {
            // awaitAll returns results in request order, so the bitmaps stay in the same order as
            // groupMembersAvatar.
            var bitmaps: MutableList<Bitmap> = ArrayList()
            withContext(Dispatchers.IO) {
                val groupJobs = groupMembersAvatar.map { avatars ->
                    async {
                        Timber.d("======================================$avatars")
                        val bitmap: Bitmap = try {
                            // A null context throws here and is caught below, so every member gets
                            // the placeholder instead of the whole call failing.
                            GlideApp.with(context!!)
                                .asBitmap()
                                .load(avatars)
                                .submit()
                                .get()
                        } catch (e: Exception) {
                            ImageUtils.getBitmap(R.drawable.layer_placeholder_oval)
                        }
                        Timber.d("======================================$bitmap")
                        bitmap
                    }
                }
                bitmaps.addAll(groupJobs.awaitAll())
            }

            val pxValue = SizeUtils.dp2px(44f)
            val gap = SizeUtils.dp2px(0.5f)
            // The return value is ignored; this call only throws for non-grid composers, which the
            // outer catch turns into the fallback icon.
            checkLayoutManager(pxValue, gap, composer, bitmaps.size.coerceAtMost(4))

            // The full list is passed, even though the count checked above is capped at 4.
            val resultBitmap = composer.compose(
                pxValue,
                pxValue,
                gap,
                Color.parseColor("#F9F9F9"),
                bitmaps.toTypedArray()
            )

            return resultBitmap
        } catch (e: Exception) {
            Timber.d("==================ExecutionException====================")

            return ImageUtils.getBitmap(R.drawable.ic_contacts_group)
        }
    }

    /**
     * Returns pxValue for a GridAvatarComposer and throws IllegalArgumentException for every other
     * composer; itemCount and gap are not read.
     */
    fun checkLayoutManager(
        pxValue: Int,
        gap: Int,
        composer: AvatarComposer,
        itemCount: Int
    ): Int {
        return when (composer) {
            is GridAvatarComposer -> pxValue
            else -> throw IllegalArgumentException("Must use DingLayoutManager or WechatRegionManager!")
        }
    }
}
