/*
 * Extension wrappers around ImageLoaderKt. Most pass the receiving ImageView first and forward
 * their arguments unchanged. Defaults are resolved from the view's own resources at call time, for
 * example a dp_10 radius converted to pixels. No wrapper carries @JvmOverloads, so Java callers
 * must pass every argument. Several functions near the end only forward to other functions in this
 * file, so changing the target also changes them.
 */
@file:JvmName("ImageLoaderExtensions")

package app.ui.ext

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.im.R

fun ImageView.loadWallpaper(wallpaper: String?) = ImageLoaderKt.loadWallpaper(this, wallpaper)

/**
 * The Triple comes back from ImageLoaderKt unchanged.
 */
fun ImageView.calculateSizedCover(width: Int, height: Int, cover: String, useCdn: Boolean, fixMax: Boolean): Triple<String, Int, Int> =
    ImageLoaderKt.calculateSizedCover(this, width, height, cover, useCdn, fixMax)

/**
 * Needs only a context, not an ImageView.
 */
fun createPlaceholderDrawable(context: Context, name: String?): Drawable? = ImageLoaderKt.createPlaceholderDrawable(context, name)

fun getGenderDrawable(activity: Activity, gender: Int): Drawable? = ImageLoaderKt.getGenderDrawable(activity, gender)

fun ImageView.loadCover(cover: String?) = ImageLoaderKt.loadCover(this, cover)

fun ImageView.loadAvatarByIndex(index: Int) = ImageLoaderKt.loadAvatarByIndex(this, index)

fun ImageView.loadAvatar(avatar: String?) = ImageLoaderKt.loadAvatar(this, avatar)

/**
 * When the border arguments are left out, the color is white and the width is dp_2 in pixels, both
 * read from this view.
 */
fun ImageView.loadAvatarWithBorder(
    avatar: String?,
    borderColor: Int = ContextCompat.getColor(context, R.color.white),
    borderWidth: Int = resources.getDimensionPixelSize(R.dimen.dp_2)
) = ImageLoaderKt.loadAvatarWithBorder(this, avatar, borderColor, borderWidth)

fun ImageView.loadCircle(url: String?) = ImageLoaderKt.loadCircle(this, url)

/**
 * The listener may be null. loadAvatarWithDefault supplies one that puts the drawable on this
 * view.
 */
fun ImageView.loadDefaultAvatarIfNeed(avatar: String?, name: String? = null, listener: ((Drawable) -> Unit)? = null) =
    ImageLoaderKt.loadDefaultAvatarIfNeed(this, avatar, name, listener)

/**
 * Shows the avatar, or the name's letter placeholder when there is no avatar or it fails to load.
 */
fun ImageView.loadAvatarWithDefault(avatar: String?, name: String? = null) =
    loadDefaultAvatarIfNeed(avatar, name) { setImageDrawable(it) }

/**
 * Same result as loadAvatarWithDefault with the same arguments.
 */
fun ImageView.loadAvatarOrDefault(avatar: String?, name: String? = null) = loadAvatarWithDefault(avatar, name)

/**
 * Requires a name argument but otherwise behaves as loadAvatarWithDefault.
 */
fun ImageView.loadNamedAvatar(avatar: String?, name: String?) = loadAvatarWithDefault(avatar, name)

/**
 * Passes no name, so the placeholder gets a null name.
 */
fun ImageView.loadAvatarDefault(avatar: String?) = loadAvatarWithDefault(avatar)

fun ImageView.loadGender(gender: Int) = ImageLoaderKt.loadGender(this, gender)

fun ImageView.loadMomentThumb(mediaEntity: MediaEntity, screenWidth: Int, screenHeight: Int) =
    ImageLoaderKt.loadMomentThumb(this, mediaEntity, screenWidth, screenHeight)

/**
 * padding and size default to 0 and go through unchanged.
 */
fun ImageView.loadMomentImage(
    url: String?,
    padding: Int = 0,
    size: Int = 0
) = ImageLoaderKt.loadMomentImage(this, url, padding, size)

fun ImageView.loadNearbyCover(cover: String?) = ImageLoaderKt.loadNearbyCover(this, cover)

fun ImageView.loadResource(cover: Int) = ImageLoaderKt.loadResource(this, cover)

/**
 * Each corner defaults to dp_10 separately, so passing only topLeft changes that one corner and
 * leaves the other three at dp_10.
 */
fun ImageView.loadRound(
    cover: String?,
    topLeft: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    topRight: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    bottomRight: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    bottomLeft: Int = resources.getDimensionPixelSize(R.dimen.dp_10)
) = ImageLoaderKt.loadRound(this, cover, topLeft, topRight, bottomRight, bottomLeft)

/**
 * getDimension(...).toInt() truncates, whereas getDimensionPixelSize rounds: 27.5 px gives 27 here
 * but 28 in loadRound.
 */
fun ImageView.loadRoundDefaultIfNeed(cover: String?, radius: Int = resources.getDimension(R.dimen.dp_10).toInt()) =
    ImageLoaderKt.loadRoundDefaultIfNeed(this, cover, radius)

/**
 * A plain function that takes a size and needs no view.
 */
fun scaleForDensity(size: Int): Int = ImageLoaderKt.scaleForDensity(size)

/**
 * Screen sizes default to 0 and radii to dp_10. The returned string comes straight from
 * ImageLoaderKt.
 */
fun ImageView.loadRoundImageAndGetUrl(
    cover: String,
    screenWidth: Int = 0,
    screenHeight: Int = 0,
    autoBigImageSize: Boolean = true,
    leftTopRadius: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    rightTopRadius: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    rightBottomRadius: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    leftBottomRadius: Int = resources.getDimensionPixelSize(R.dimen.dp_10),
    defaultPlaceholderResource: Int = R.drawable.layer_placeholder_square,
    fixMaxWidth: Boolean = false
): String = ImageLoaderKt.loadRoundImageAndGetUrl(
    this, cover, screenWidth, screenHeight, autoBigImageSize, leftTopRadius, rightTopRadius,
    rightBottomRadius, leftBottomRadius, defaultPlaceholderResource, fixMaxWidth
)

/**
 * Defaults to a dp_5 radius and the square placeholder layer.
 */
fun ImageView.loadRoundImageWithPlaceholder(
    cover: String?,
    radius: Int = resources.getDimensionPixelSize(R.dimen.dp_5),
    placeholderResource: Int = R.drawable.layer_placeholder_square
) = ImageLoaderKt.loadRoundImageWithPlaceholder(this, cover, radius, placeholderResource)

fun ImageView.loadRoundImageResource(resource: Int) = ImageLoaderKt.loadRoundImageResource(this, resource)

/**
 * The radius defaults to dp_5 in pixels.
 */
fun ImageView.loadVideoCoverFromMedia(media: MediaEntity, radius: Int = resources.getDimensionPixelSize(R.dimen.dp_5)) =
    ImageLoaderKt.loadVideoCoverFromMedia(this, media, radius)

fun ImageView.loadVideoCover(cover: String?) = ImageLoaderKt.loadVideoCover(this, cover)

/**
 * Identical to loadCover.
 */
fun ImageView.loadCoverSized(cover: String?) = loadCover(cover)

/**
 * Identical to loadAvatar, with no placeholder of its own.
 */
fun ImageView.loadAvatarWithPlaceholder(avatar: String?) = loadAvatar(avatar)

/**
 * loadMomentImage with zero padding and zero size.
 */
fun ImageView.loadDefaultImage(url: String?) = loadMomentImage(url)

/**
 * Another alias of loadCover.
 */
fun ImageView.loadImage(url: String?) = loadCover(url)

/**
 * A plain function that takes the view as an argument and forwards to loadAvatarWithDefault.
 */
fun loadAvatarWithName(imageView: ImageView, avatar: String?, name: String?) = imageView.loadAvatarWithDefault(avatar, name)
