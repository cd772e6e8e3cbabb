/*
 * Launches the two image flows a Fragment needs: a multi-select album through the Boxing library
 * and a crop screen through UCrop. startCrop writes its JPEG output into CropDirectory's crop
 * folder under the source file's name, so setRootDir must have been called first or only a toast
 * is shown. Both flows start for a result on the given Fragment, and results come back to it under
 * the request codes used here.
 */
package app.image.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.dorvolor.im.R;
import com.yalantis.ucrop.UCrop;

import app.utils.ToastHelper;

import java.io.File;

/**
 * 用于调起图像选择器
 */
public final class PhotoPicker {

    public static final PhotoPicker instance = new PhotoPicker();

    /**
     * 打开图像裁剪
     * @param fragment 调用对象
     * @param filePath 裁剪的源图
     * @param cropTitle 裁剪页标题
     * @param ratioX 用于设置固定的裁剪比例
     * @param ratioY  用于设置固定的裁剪比例
     */
    public final void startCrop(Fragment fragment, String filePath, String cropTitle, float ratioX, float ratioY) {
        String cropDir = CropDirectory.instance.getCropDir();
        if (TextUtils.isEmpty(cropDir)) {
            // An empty crop folder means no root was set; the user sees a storage error and no
            // crop starts.
            ToastHelper.instance.showToastText(fragment.getString(R.string.prompt_phone_storage_exception));
        } else {
            File file = new File(filePath);
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);
            options.setCompressionQuality(70);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            Context context;
            FragmentActivity activity = fragment.getActivity();
            // Colors need a Context, so they are only set while the fragment is attached to an
            // activity; otherwise UCrop keeps its default colors.
            if (activity != null) {
                // 状态栏颜色
                options.setStatusBarColor(ContextCompat.getColor(activity, R.color.color_transparent_dark));
                // 工具栏背景色
                options.setToolbarColor(ContextCompat.getColor(activity, R.color.color_transparent_dark));
                // 工具栏控件颜色
                options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.text_name));
            }
            // 用于覆盖原来的工具栏标题
            options.setToolbarTitle(cropTitle);
            if ((context = fragment.getContext()) != null) {
                // Output goes to the crop folder under the source's file name, so cropping the
                // same file twice overwrites the earlier result; ratioX and ratioY lock the crop
                // frame to that aspect.
                UCrop startCropImage = UCrop.of(
                        Uri.fromFile(file),
                        Uri.fromFile(new File(cropDir, file.getName())))
                        .withAspectRatio(ratioX, ratioY)
                        .withOptions(options);
                startCropImage.start(context, fragment, UCrop.REQUEST_CROP);
            }
        }
    }

    /**
     * 打开图像选择器
     * @param fragment 调用对象
     * @param maxCount 配置属性最大的选择图像数量
     */
    public final void openAlbum(Fragment fragment, int maxCount) {
        BoxingConfig boxingConfig = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG);
        boxingConfig.withMediaPlaceHolderRes(R.drawable.ic_chat_more_album);
        boxingConfig.needGif();
        boxingConfig.withMaxCount(maxCount);
        Boxing builder = Boxing.of(boxingConfig);
        builder.withIntent(fragment.getActivity(), BoxingActivity.class);
        // 99 is the request code the album result is returned under.
        builder.start(fragment, 99);
    }
}
