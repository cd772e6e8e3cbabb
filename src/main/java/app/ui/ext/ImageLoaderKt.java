/*
 * Loads images into ImageViews through Glide, with each helper picking a transform (centre crop,
 * circle, rounded or bordered corners), a placeholder and an error drawable before calling into().
 * Several helpers first rewrite the source as an image CDN fetch URL that carries a target width
 * and height, which scaleForDensity shrinks by 1.5. calculateSizedCover writes a size into the
 * view's layout params from the image's dimensions, and loadRoundImageAndGetUrl calls it before
 * loading. Methods ending in $default fill omitted arguments from a bit mask and then call the
 * matching method. Small helpers map a gender code to drawables or visibility and build a letter
 * avatar from a name.
 */
package app.ui.ext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.utils.Resources2;
import app.image.transform.CircleBorderTransform;
import app.common.core.widget.avatar.color.ColorGenerator;
import com.app.core.widget.avatar.letter.LetterDrawable;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.im.R;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import timber.log.Timber;

public final class ImageLoaderKt {
    public static final void loadWallpaper(ImageView imageView, String wallpaper) {
        Glide.with(imageView.getContext()).load(wallpaper).transform(new CenterCrop()).into(imageView);
    }

    /**
     * Sizes the view for an image of width by height and returns the URL to load together with the
     * chosen width and height. The size is also written into the view's LayoutParams in place,
     * with the view's minimum and maximum width and height acting as the limits.
     */
    public static final Triple<String, Integer, Integer> calculateSizedCover(ImageView imageView, int width, int height, String cover, boolean useCdn, boolean fixMax) {
        int newWidth;
        // Small images skip scaling and the CDN: each side is raised to the view's minimum if it
        // is below it, and the original cover is returned. For example, 250x150 with a 200x200
        // minimum gives 250x200.
        if (width <= 300 || height <= 200) {
            imageView.getLayoutParams().width = width <= imageView.getMinimumWidth() ? imageView.getMinimumWidth() : width;
            imageView.getLayoutParams().height = height <= imageView.getMinimumHeight() ? imageView.getMinimumHeight() : height;
            return new Triple<>(cover, Integer.valueOf(imageView.getLayoutParams().width), Integer.valueOf(imageView.getLayoutParams().height));
        }
        // With fixMax, the width is the maximum for landscape images at least as wide as the
        // maximum, and the minimum otherwise. Without it, images narrower than the minimum keep
        // their own width.
        if (fixMax) {
            if (width >= imageView.getMaxWidth()) {
                newWidth = width > height ? imageView.getMaxWidth() : imageView.getMinimumWidth();
            } else {
                newWidth = imageView.getMinimumWidth();
            }
        } else if (width >= imageView.getMaxWidth()) {
            newWidth = width > height ? imageView.getMaxWidth() : imageView.getMinimumWidth();
        } else if (width <= imageView.getMinimumWidth()) {
            newWidth = width;
        } else {
            newWidth = imageView.getMinimumWidth();
        }
        // The height follows the chosen width at the image's aspect ratio, computed in float and
        // then truncated. A 1000x800 image in a view with a 600 maximum width gives 600 wide and
        // 480 high.
        int scaledHeight = (int) ((((float) newWidth) * ((float) height)) / ((float) width));
        // Without fixMax the height is capped at the view's maximum height while the width is
        // kept, so very tall images lose their aspect ratio in the layout. With fixMax the scaled
        // height is used uncapped.
        if (scaledHeight > imageView.getMaxHeight() && !fixMax) {
            imageView.getLayoutParams().width = newWidth;
            imageView.getLayoutParams().height = imageView.getMaxHeight();
        } else {
            imageView.getLayoutParams().width = newWidth;
            imageView.getLayoutParams().height = scaledHeight;
        }
        // fixMax results never go through the CDN, whatever the URL scheme or useCdn.
        if (fixMax) {
            return new Triple<>(cover, Integer.valueOf(imageView.getLayoutParams().width), Integer.valueOf(imageView.getLayoutParams().height));
        }
        // Remote images (except GIFs over plain http without CDN) are fetched resized through the image CDN
        if (cover.startsWith("https://") || (cover.startsWith("http://") && useCdn && !cover.endsWith(".gif"))) {
            // The CDN is asked for the layout size divided by 1.5, followed by the original URL,
            // so a 600x480 view requests w_400,h_320.
            StringBuilder sb = new StringBuilder();
            sb.append("http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_");
            sb.append(scaleForDensity(imageView.getLayoutParams().width));
            sb.append(",h_");
            sb.append(scaleForDensity(imageView.getLayoutParams().height));
            sb.append("/");
            sb.append(cover);
            return new Triple<>(sb.toString(), Integer.valueOf(imageView.getLayoutParams().width), Integer.valueOf(imageView.getLayoutParams().height));
        }
        return new Triple<>(cover, Integer.valueOf(imageView.getLayoutParams().width), Integer.valueOf(imageView.getLayoutParams().height));
    }

    /**
     * Builds a letter avatar from the bold first character of name, with its colour taken from the
     * palette at name length modulo palette size, so names of equal length share a colour. For
     * example, with four colours a five-letter name takes index 1. A null or empty name gives the
     * oval placeholder drawable instead.
     */
    public static final Drawable createPlaceholderDrawable(Context context, String name) {
        if (name == null || name.length() == 0) {
            return context.getDrawable(R.drawable.layer_placeholder_oval);
        }
        ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
        int index = name.length() % colorGenerator.getColors().size();
        LetterDrawable.ConfigBuilder configBuilder = LetterDrawable.builder().beginConfig();
        configBuilder.bold();
        LetterDrawable.ShapeBuilder shapeBuilder = configBuilder.endConfig();
        String text = String.valueOf(StringsKt.first(name));
        ColorGenerator colorGenerator2 = ColorGenerator.MATERIAL;
        Object obj = colorGenerator2.getColors().get(index);
        return shapeBuilder.buildRoundRect(text, ((Number) obj).intValue(), 100);
    }

    /**
     * Gender code 1 maps to the boy icon, 2 to the girl icon, and any other value to null, so
     * callers must handle a missing drawable.
     */
    public static final Drawable getGenderDrawable(Activity activity, int gender) {
        if (gender == 1) {
            return activity.getDrawable(R.drawable.ic_gender_boy);
        } else if (gender != 2) {
            return null;
        } else {
            return activity.getDrawable(R.drawable.ic_gender_girl);
        }
    }

    /**
     * The square placeholder is used both while loading and when the load fails, and no transform
     * is applied.
     */
    public static final void loadCover(ImageView imageView, String cover) {
        Glide.with(imageView.getContext()).load(cover).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).into(imageView);
    }

    /**
     * Picks a sample image URL by index modulo one less than the array length, then circle-crops
     * it.
     */
    public static final void loadAvatarByIndex(ImageView imageView, int index) {
        Glide.with(imageView.getContext()).load(Resources2.INSTANCE.getSampleImageUrls()[index % (Resources2.INSTANCE.getSampleImageUrls().length - 1)]).transform(new CircleCrop()).into(imageView);
    }

    /**
     * Always fetches through the CDN at 120x120 and circle-crops the result; the avatar string is
     * appended unchanged.
     */
    public static final void loadAvatar(ImageView imageView, String avatar) {
        Glide.with(imageView.getContext()).load("http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_120,h_120/" + avatar).transform(new CircleCrop()).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).into(imageView);
    }

    /**
     * Unlike loadAvatar, the avatar is loaded directly rather than through the CDN, and
     * CircleBorderTransform receives the width before the colour.
     */
    public static final void loadAvatarWithBorder(ImageView imageView, String avatar, int borderColor, int borderWidth) {
        Glide.with(imageView.getContext()).load(avatar).transform(new CircleBorderTransform(borderWidth, borderColor)).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).into(imageView);
    }

    // Default-argument bridge: bits of mask mark the arguments to take their defaults
    public static void loadAvatarWithBorder$default(ImageView imageView, String avatar, int borderColor, int borderWidth, int mask, Object handler) {
        // Bit value 2 is borderColor, which defaults to the white colour resource; bit value 4 is
        // borderWidth, which defaults to the dp_2 dimension in pixels.
        if ((mask & 2) != 0) {
            borderColor = ContextCompat.getColor(imageView.getContext(), R.color.white);
        }
        if ((mask & 4) != 0) {
            borderWidth = imageView.getResources().getDimensionPixelSize(R.dimen.dp_2);
        }
        loadAvatarWithBorder(imageView, avatar, borderColor, borderWidth);
    }

    /**
     * Uses the same circle crop and oval drawables as loadAvatar, but loads url directly without a
     * CDN size.
     */
    public static final void loadCircle(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).transform(new CircleCrop()).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).into(imageView);
    }

    /**
     * Shows the oval placeholder at once, then reports the final avatar through listener. An empty
     * avatar, or a failed or cleared load, hands the listener a letter drawable built from name. A
     * loaded bitmap is shown in the view and also passed on as a BitmapDrawable. The view itself
     * never shows the letter drawable; only the listener receives it.
     */
    public static final void loadDefaultAvatarIfNeed(ImageView imageView, String avatar, String name, Function1<? super Drawable, Unit> listener) {
        imageView.setImageResource(R.drawable.layer_placeholder_oval);
        if (avatar == null || avatar.length() == 0) {
            if (listener != null) {
                Context context = imageView.getContext();
                listener.invoke(createPlaceholderDrawable(context, name));
            }
            return;
        }
        // Loading asBitmap into a CustomViewTarget replaces Glide's default view handling, so each
        // callback below sets the view's image itself.
        Glide.with(imageView).asBitmap().load("http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_120,h_120/" + avatar)
                .transform(new CircleCrop())
                .placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval))
                .error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval))
                .into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The errorDrawable argument is ignored; the oval resource is set directly,
                // matching the error drawable requested above.
                imageView.setImageResource(R.drawable.layer_placeholder_oval);
                if (listener != null) {
                    Context context = imageView.getContext();
                    listener.invoke(createPlaceholderDrawable(context, name));
                }
            }

            @Override
            public void onResourceCleared(Drawable placeholder) {
                // Runs when Glide clears this target's request; the view is reset to the oval and
                // the listener again receives the letter drawable.
                imageView.setImageResource(R.drawable.layer_placeholder_oval);
                if (listener != null) {
                    Context context = imageView.getContext();
                    listener.invoke(createPlaceholderDrawable(context, name));
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (listener != null) {
                    // The wrapper takes its Resources from the application returned by
                    // Utils.getApp(), not from the view.
                    Application application = Utils.getApp();
                    Resources resources = application.getResources();
                    listener.invoke(new BitmapDrawable(resources, resource));
                }
            }
        });
    }

    /**
     * Bit value 2 leaves name null and bit value 4 leaves listener null; with no listener, only
     * the view's image changes.
     */
    public static void loadDefaultAvatarIfNeed$default(ImageView imageView, String avatar, String name, Function1 listener, int mask, Object handler) {
        if ((mask & 2) != 0) {
            name = null;
        }
        if ((mask & 4) != 0) {
            listener = null;
        }
        loadDefaultAvatarIfNeed(imageView, avatar, name, listener);
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE, so unknown gender codes hide the view and
     * free its space.
     */
    public static final void loadGender(ImageView imageView, int gender) {
        if (gender == 1) {
            imageView.setVisibility(0);
            imageView.setImageResource(R.drawable.ic_gender_boy);
        } else if (gender != 2) {
            imageView.setVisibility(8);
        } else {
            imageView.setVisibility(0);
            imageView.setImageResource(R.drawable.ic_gender_girl);
        }
    }

    /**
     * Asks the media entity for an output size fitted to the screen, with 240 as the third
     * argument, then builds a CDN URL from that size divided by 1.5. The URL is stored on the
     * entity as its thumbnail URL, logged with the screen size, and then loaded centre-cropped.
     */
    public static final void loadMomentThumb(ImageView imageView, MediaEntity mediaEntity, int screenWidth, int screenHeight) {
        Pair imageOutSize = mediaEntity.getImageOutSize(screenWidth, screenHeight, 240);
        // Both sides of the output size pass through scaleForDensity before being written as w_
        // and h_ ahead of the media URL.
        String str = ((Number) imageOutSize.getFirst()).intValue() > 400 ? "http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_" + scaleForDensity(((Number) imageOutSize.getFirst()).intValue()) + ",h_" + scaleForDensity(((Number) imageOutSize.getSecond()).intValue()) + "/" + mediaEntity.getUrl() : "http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_" + scaleForDensity(((Number) imageOutSize.getFirst()).intValue()) + ",h_" + scaleForDensity(((Number) imageOutSize.getSecond()).intValue()) + "/" + mediaEntity.getUrl();
        mediaEntity.setThumbnailUrl(str);
        Timber.d(str + "    " + screenWidth + "    " + screenHeight);
        Glide.with(imageView).load(str).transform(new CenterCrop()).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).into(imageView);
    }

    /**
     * Moment grid image: the view gets padding on every side, and a positive size loads the image
     * at that width and height instead of the view's.
     */
    public static final void loadMomentImage(ImageView imageView, String url, int padding, int size) {
        imageView.setPadding(padding, padding, padding, padding);
        RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(url).transform(new CenterCrop()).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square));
        if (size > 0) {
            // override(size) asks Glide to decode at size by size pixels; a size of 0 or less
            // leaves Glide sizing the image to the view.
            request = request.override(size);
        }
        request.into(imageView);
    }

    /**
     * Bit value 2 defaults padding to 0, and bit value 4 defaults size to 0, which skips the
     * override.
     */
    public static void loadMomentImage$default(ImageView imageView, String url, int padding, int size, int mask, Object handler) {
        if ((mask & 2) != 0) {
            padding = 0;
        }
        if ((mask & 4) != 0) {
            size = 0;
        }
        loadMomentImage(imageView, url, padding, size);
    }

    public static final void loadNearbyCover(ImageView imageView, String cover) {
        SizeUtils.measureView(imageView);
        // Width is ScreenUtils.getScreenWidth() / 1.5 rounded, and height is three quarters of that, e.g. 1080 gives
        // w_720,h_540. q_70 asks the CDN for quality 70
        String str = "http://res.cloudinary.com/CLOUD_NAME/image/fetch/w_" + (int) (ScreenUtils.getScreenWidth() / 1.5 + 0.5) + ",h_" + (int) (ScreenUtils.getScreenWidth() * 3 / 4 / 1.5 + 0.5) + "/q_70/" + cover;
        Timber.d(str);
        // The video cover placeholder is shown while loading and on failure, unlike the square one
        // used by the other cover loaders.
        Glide.with(imageView.getContext()).load(str).transform(new CenterCrop()).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_video_cover)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_video_cover)).into(imageView);
    }

    /**
     * Loads a drawable resource id rather than a URL, circle-cropped.
     */
    public static final void loadResource(ImageView imageView, int cover) {
        Glide.with(imageView.getContext()).load(cover).transform(new CircleCrop()).into(imageView);
    }

    /**
     * Centre crop runs before the rounding, so the corners are cut from the cropped image; the
     * four radii run clockwise from top left.
     */
    public static final void loadRound(ImageView imageView, String cover, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        Glide.with(imageView.getContext()).load(cover).transform(new CenterCrop(), new GranularRoundedCorners(topLeft, topRight, bottomRight, bottomLeft)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).into(imageView);
    }

    /**
     * Each bit value from 2 to 16 defaults one corner, in parameter order, to the dp_10 dimension
     * in pixels.
     */
    public static void loadRound$default(ImageView imageView, String cover, int topLeft, int topRight, int bottomRight, int bottomLeft, int mask, Object handler) {
        if ((mask & 2) != 0) {
            topLeft = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 4) != 0) {
            topRight = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 8) != 0) {
            bottomRight = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 16) != 0) {
            bottomLeft = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        loadRound(imageView, cover, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static final void loadRoundDefaultIfNeed(ImageView imageView, String cover, int radius) {
        // RoundedCorners applies one radius to all four corners, and no centre crop runs first.
        Glide.with(imageView.getContext()).load(cover).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_oval)).transform(new RoundedCorners(radius)).into(imageView);
    }

    public static void loadRoundDefaultIfNeed$default(ImageView imageView, String cover, int radius, int mask, Object handler) {
        if ((mask & 2) != 0) {
            // getDimension returns a float that the cast truncates, whereas the other defaults use
            // getDimensionPixelSize, which rounds.
            radius = (int) imageView.getResources().getDimension(R.dimen.dp_10);
        }
        loadRoundDefaultIfNeed(imageView, cover, radius);
    }

    /**
     * Divides by 1.5 and truncates toward zero, so 600 gives 400 and 601 also gives 400. This
     * turns layout pixels into the size requested from the CDN.
     */
    public static final int scaleForDensity(int size) {
        return (int) (((float) size) / 1.5);
    }

    /**
     * Runs calculateSizedCover only when both screen dimensions are positive, passing
     * autoBigImageSize as its useCdn flag and fixMaxWidth as fixMax. It then loads with an
     * override to the computed size, centre crop and per-corner rounding, and returns the URL that
     * was loaded. No error drawable is set.
     */
    public static final String loadRoundImageAndGetUrl(ImageView imageView, String cover, int screenWidth, int screenHeight, boolean autoBigImageSize, int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius, int defaultPlaceholderResource, boolean fixMaxWidth) {
        Triple<String, Integer, Integer> sizedCover;
        if (screenWidth > 0 && screenHeight > 0) {
            sizedCover = calculateSizedCover(imageView, screenWidth, screenHeight, cover, autoBigImageSize, fixMaxWidth);
        } else {
            // Without a size, the original cover is kept and the override values are 0 and 0.
            sizedCover = new Triple<>(cover, 0, 0);
        }
        String str = sizedCover.component1();
        int width = sizedCover.component2().intValue();
        int height = sizedCover.component3().intValue();
        Timber.d(str);
        Glide.with(imageView.getContext()).load(str).override(width, height).placeholder(ContextCompat.getDrawable(imageView.getContext(), defaultPlaceholderResource)).transform(new CenterCrop(), new GranularRoundedCorners(leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius)).into(imageView);
        return str;
    }

    /**
     * The placeholder resource serves as both the loading and the error drawable.
     */
    public static final void loadRoundImageWithPlaceholder(ImageView imageView, String cover, int radius, int placeholderResource) {
        Glide.with(imageView.getContext()).load(cover).transform(new CenterCrop(), new RoundedCorners(radius)).placeholder(ContextCompat.getDrawable(imageView.getContext(), placeholderResource)).error(ContextCompat.getDrawable(imageView.getContext(), placeholderResource)).into(imageView);
    }

    /**
     * Bit values 2 and 4 set the screen sizes to 0, so no sizing happens; 8 turns autoBigImageSize
     * on; 0x10 to 0x80 set each corner to dp_10 in pixels; 0x100 picks the square placeholder; and
     * 0x200 turns fixMaxWidth off.
     */
    public static String loadRoundImageAndGetUrl$default(ImageView imageView, String cover, int screenWidth, int screenHeight, boolean autoBigImageSize, int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius, int defaultPlaceholderResource, boolean fixMaxWidth, int mask, Object handler) {
        if ((mask & 2) != 0) {
            screenWidth = 0;
        }
        if ((mask & 4) != 0) {
            screenHeight = 0;
        }
        if ((mask & 8) != 0) {
            autoBigImageSize = true;
        }
        if ((mask & 0x10) != 0) {
            leftTopRadius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 0x20) != 0) {
            rightTopRadius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 0x40) != 0) {
            rightBottomRadius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 0x80) != 0) {
            leftBottomRadius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
        if ((mask & 0x100) != 0) {
            defaultPlaceholderResource = R.drawable.layer_placeholder_square;
        }
        if ((mask & 0x200) != 0) {
            fixMaxWidth = false;
        }
        return loadRoundImageAndGetUrl(imageView, cover, screenWidth, screenHeight, autoBigImageSize, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius, defaultPlaceholderResource, fixMaxWidth);
    }

    public static void loadRoundImageWithPlaceholder$default(ImageView imageView, String cover, int radius, int placeholderResource, int mask, Object handler) {
        // Bit value 2 defaults the radius to dp_5 in pixels, and bit value 4 defaults the
        // placeholder to the square one.
        if ((mask & 2) != 0) {
            radius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_5);
        }
        if ((mask & 4) != 0) {
            placeholderResource = R.drawable.layer_placeholder_square;
        }
        loadRoundImageWithPlaceholder(imageView, cover, radius, placeholderResource);
    }

    public static final void loadRoundImageResource(ImageView imageView, int resource) {
        // The dp_5 radius is read with getDimension and truncated to int.
        Glide.with(imageView.getContext()).load(resource).transform(new CenterCrop(), new RoundedCorners((int) imageView.getResources().getDimension(R.dimen.dp_5))).into(imageView);
    }

    /**
     * Loads the media URL itself, not a thumbnail or a CDN-resized copy, with the video cover
     * placeholder.
     */
    public static final void loadVideoCoverFromMedia(ImageView imageView, MediaEntity media, int radius) {
        Glide.with(imageView.getContext()).load(media.getUrl()).transform(new CenterCrop(), new RoundedCorners(radius)).placeholder(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_video_cover)).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_video_cover)).into(imageView);
    }

    public static final void loadVideoCover(ImageView imageView, String cover) {
        // Only an error drawable is set, so no placeholder is set for the loading period.
        Glide.with(imageView.getContext()).load(cover).transform(new CenterCrop()).error(ContextCompat.getDrawable(imageView.getContext(), R.drawable.layer_placeholder_square)).into(imageView);
    }

    public static void loadVideoCoverFromMedia$default(ImageView imageView, MediaEntity mediaEntity, int radius, int mask, Object handler) {
        // Bit value 2 defaults the radius to dp_5 in pixels.
        if ((mask & 2) != 0) {
            radius = imageView.getResources().getDimensionPixelSize(R.dimen.dp_5);
        }
        loadVideoCoverFromMedia(imageView, mediaEntity, radius);
    }
}
