/*
 * Handles three picture tasks around QR codes: reading a code from an image file, drawing a card
 * with a fixed layout from drawables and text, and writing a bitmap as a JPEG file.
 * getQrCodeBitmap fills the card from share info and loads its picture through Glide, and
 * buildStoragePath gives a place to save it. Card sizes are in dp converted by the screen density,
 * so the bitmap's pixel size depends on the device.
 */
package com.dorvolor.im.utils.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import i.t.d.l.e.model.ReceiptShareInfo
import java.io.File
import java.io.FileOutputStream

/**
 * Reads QR codes from pictures and makes the shareable user card picture.
 */
class QrCodeGenerateUtil {

    /** The file path under the app's pictures folder for fileName (which starts with "/"). */
    fun buildStoragePath(fileName: String): String {
        val dir = com.blankj.utilcode.util.Utils.getApp().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)
            ?: com.blankj.utilcode.util.Utils.getApp().filesDir
        dir.mkdirs()
        // fileName is appended as it stands, so without a leading "/" it runs onto the folder
        // name.
        return dir.absolutePath + fileName
    }

    /** The text of the QR code in the picture at path, or null when it holds none. */
    fun decodeQrCodeFromFile(path: String?): String? {
        if (path == null) return null
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        // The whole image is decoded at full size and copied into one int per pixel.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // With no format hint the reader tries every barcode format it supports, so other
            // barcodes are read too; TRY_HARDER spends more time searching.
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
        } catch (e: Exception) {
            // No code found, or any other decode failure, gives null.
            null
        }
    }

    /**
     * A white card: the avatar and name (with the gender icon) at the top, the address and remark
     * below them, and the QR code under all.
     */
    fun createUserCardBitmap(
        context: Context,
        qrCode: Drawable?,
        avatar: Drawable?,
        name: String,
        gender: Drawable?,
        address: String?,
        remark: String?
    ): Bitmap {
        val density = context.resources.displayMetrics.density
        val width = (320 * density).toInt()
        val padding = (24 * density).toInt()
        val avatarSize = (56 * density).toInt()
        val qrSize = width - padding * 2
        // Example at density 2: width 640, padding 48, avatar 112 and QR side 544, so the height
        // is 144 + 112 + 544 + 80 = 880 px.
        val height = padding * 3 + avatarSize + qrSize + (40 * density).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        avatar?.let {
            // Bounds are changed on the drawables passed in, and they keep them after this
            // returns.
            it.setBounds(padding, padding, padding + avatarSize, padding + avatarSize)
            it.draw(canvas)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 18 * density
        }
        val textLeft = padding * 1.5f + avatarSize
        // The name's baseline sits 22 dp below the top padding, right of the avatar after half a
        // padding's gap: at density 2 the name starts at x 184.
        canvas.drawText(name, textLeft, padding + 22 * density, paint)
        gender?.let {
            // The gender icon follows the name's measured width plus a 6 dp gap.
            val left = (textLeft + paint.measureText(name) + 6 * density).toInt()
            val size = (16 * density).toInt()
            val top = (padding + 8 * density).toInt()
            it.setBounds(left, top, left + size, top + size)
            it.draw(canvas)
        }
        paint.textSize = 13 * density
        paint.color = Color.GRAY
        address?.let { canvas.drawText(it, textLeft, padding + 44 * density, paint) }
        // The remark starts at the left padding, just under the avatar.
        remark?.let { canvas.drawText(it, padding.toFloat(), (padding * 2 + avatarSize).toFloat() + 13 * density, paint) }
        qrCode?.let {
            // At density 2 the QR code spans y 256 to 800, inside the 880 px height.
            val top = padding * 2 + avatarSize + (24 * density).toInt()
            it.setBounds(padding, top, padding + qrSize, top + qrSize)
            it.draw(canvas)
        }
        return bitmap
    }

    /**
     * The receipt card to save, made off the main thread: the card title (bankName) with the
     * picture at the url in remark, accountNo under it, the tip (phone), and the QR code.
     */
    fun getQrCodeBitmap(context: Context?, info: ReceiptShareInfo?): Bitmap {
        val ctx = context ?: com.blankj.utilcode.util.Utils.getApp()
        val avatar = info?.remark?.takeIf { it.isNotEmpty() }?.let {
            try {
                // submit().get() blocks until the picture is loaded; any load failure leaves the
                // card without a picture.
                BitmapDrawable(ctx.resources, Glide.with(ctx.applicationContext).asBitmap().load(it).submit().get())
            } catch (e: Exception) {
                null
            }
        }
        // A null info gives a card with an empty title and no picture, QR code or lines of text.
        return createUserCardBitmap(ctx, info?.qrCode?.let { BitmapDrawable(ctx.resources, it) }, avatar,
            info?.bankName.orEmpty(), null, info?.accountNo, info?.phone)
    }

    /** Writes bitmap as a JPEG to path; false when it could not be written. */
    fun saveBitmapToFile(bitmap: Bitmap, path: String): Boolean = try {
        File(path).parentFile?.mkdirs()
        // Quality 90; the result is what compress returns, and the stream is closed either way.
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    } catch (e: Exception) {
        false
    }
}
