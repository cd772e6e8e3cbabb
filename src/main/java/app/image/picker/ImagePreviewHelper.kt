/*
 * Shows media entries in a full-screen image viewer from a chosen position, optionally with a
 * long-press options sheet. showImagePreview configures the shared ImagePreview instance, maps
 * each entry to an ImageInfo and calls start last, after every setting is in place; the nested
 * listener looks up the pressed index in the same list.
 */
package app.image.picker

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.im.qr.ImageOptFragment
import cc.shinichi.library.view.listener.OnBigImageLongClickListener

object ImagePreviewHelper {
    /**
     * Exposes the object itself as a static field for Java callers.
     */
    @JvmField
    val instance = this

    fun showImagePreview(context: Context, list: List<MediaEntity>, index: Int, needCopy: Boolean = true) {
        ImagePreview.getInstance().apply {
            setContext(context);

            // 设置从第几张开始看（索引从0开始）
            setIndex(index);

            setEnableClickClose(true);

            setShowDownButton(false)

            // 设置图片加载策略
            setLoadStrategy(ImagePreview.LoadStrategy.NetworkAuto)

            // 设置图片url地址，缩略图为空时使用原图地址
            setImageInfoList(list.map {
                val info = ImageInfo()
                // A null or empty thumbnail falls back to the full URL, e.g. thumbnail "" with url
                // "a.jpg" gives thumbnail "a.jpg".
                if (it.thumbnailUrl.isNullOrEmpty()) {
                    info.thumbnailUrl = it.url
                } else {
                    info.thumbnailUrl = it.thumbnailUrl
                }
                info.originUrl = it.url
                info
            }.toMutableList());

            // 设置长按事件监听
            if (needCopy) {
                setBigImageLongClickListener(ImageLongClickListener(list))
            }

            start()
        }
    }

    class ImageLongClickListener(private val list: List<MediaEntity>): OnBigImageLongClickListener {
        override fun onLongClick(view: View, index: Int): Boolean {
            // Only this activity type provides supportFragmentManager; any other context shows
            // nothing.
            if (view.context is AppCompatActivity) {
                val activity = view.context as AppCompatActivity
                val url = list[index].url ?: ""
                ImageOptFragment.newInstance(url).show(activity.supportFragmentManager, "ImageOptFragment")
            }
            // Returning false reports the long press as not consumed.
            return false
        }
    }
}
