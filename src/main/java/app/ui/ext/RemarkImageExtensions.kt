@file:JvmName("RemarkImageExt")

package app.ui.ext

import android.widget.ImageView

/** A contact's name-card picture (a URL or a local path). */
fun ImageView.loadRemarkImage(image: String?) = ImageLoaderKt.loadCover(this, image)

/** A picture the person has just picked (a local path). */
fun ImageView.loadPickedImage(image: String?) = ImageLoaderKt.loadCover(this, image)
