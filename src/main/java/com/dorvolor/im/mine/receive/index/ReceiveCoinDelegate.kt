/*
 * Implements the coin deposit receive flow. attach stores the activity and gets a CoinViewModel
 * scoped to it. requestData loads a default coin and creates or updates the shared
 * ReceiptShareInfo, and generateQrCode renders a bitmap from it. The two toolbar actions save the
 * QR image or copy info.subtitle, and each records its outcome in the ToolbarState built at
 * construction. attach must run first, since otherwise the other calls do nothing or pass a null
 * activity.
 */
package com.dorvolor.im.mine.receive.index

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.ext.observeWithOwner
import i.t.d.l.e.model.ActionState
import i.t.d.l.e.model.ReceiptShareInfo
import i.t.d.l.e.model.ToolbarState
import app.qrcode.QrCodeBuilder
import app.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.dorvolor.im.R
import com.dorvolor.im.mine.coin.CoinChooseActivity
import com.dorvolor.im.mine.coin.CoinViewModel
import com.dorvolor.im.utils.qrcode.QrCodeGenerateUtil
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReceiveCoinDelegate : IReceiveDelegate {

    private var viewModel: CoinViewModel? = null

    private var activity: AppCompatActivity? = null

    /**
     * Public and mutable; requestData creates it on the first successful load and mutates the same
     * object afterwards, so holders of the reference see later updates.
     */
    var info: ReceiptShareInfo? = null

    private var qrParams: QrCodeBuilder? = null

    /**
     * Built during construction, so the application context behind Utils.getApp() must already be
     * available; the actions change fields on its ActionState objects rather than replacing them.
     */
    private val uiState: ToolbarState = createUiState()

    override fun getUiState(): ToolbarState {
        return uiState
    }

    override fun getReceiveInfo(): ReceiptShareInfo? {
        return info
    }

    override suspend fun leftAction(): ActionState {
        //保存等二维码图片
        val util = QrCodeGenerateUtil()
        // The current epoch milliseconds in the name give saves made at different milliseconds
        // distinct files.
        val path = util.buildStoragePath("/tmm_coin_${System.currentTimeMillis()}.jpg")
        val bitmap = util.getQrCodeBitmap(activity, info)
        // The left action's enabled flag carries whether the save succeeded back to the caller.
        uiState.leftAction.enabled = util.saveBitmapToFile(bitmap, path)
        return uiState.leftAction
    }

    override suspend fun rightAction(): ActionState {
        info?.subtitle?.let { copy ->
            withContext(Dispatchers.Main) {
                DeviceUtils.copyToClipboard(Utils.getApp(), copy)
            }
            uiState.rightAction.enabled = true
        }
        // The flag is still false only when no subtitle was copied now or by an earlier call, and
        // then a failure toast is shown.
        if (!uiState.rightAction.enabled) {
            activity?.getString(R.string.operate_fail)?.let { content ->
                ToastUtils.showShort(content)
            }
        }
        return uiState.rightAction
    }

    override fun attach(activity: AppCompatActivity) {
        this.activity = activity
        // Scoping to the activity shares one CoinViewModel with anything else that asks the same
        // activity's provider.
        viewModel = activity.let {
            ViewModelProvider(it).get(CoinViewModel::class.java)
        }
    }

    override fun requestData(response: (Boolean, String) -> Unit, defaultId: String) {
        activity?.let { ac ->
            viewModel?.getDefaultCoin(defaultId)?.observeWithOwner(ac) {
                onSucceed = { coin ->
                    coin?.let {
                        val phone = Utils.getApp().getString(R.string.receive_money_qr_code_tip)
                        // The first result builds info; later results overwrite fields on the same
                        // object so existing references stay valid.
                        if (info == null) {
                            info = ReceiptShareInfo(it.address, it.id, it.address, it.name, phone,
                                    ac.getString(R.string.name_coin), it.address,
                                    it.icon?.max ?: "", null)
                        } else {
                            info?.id = it.address
                            info?.subtitle = it.address
                            info?.address = it.name
                            // A missing icon falls back to an empty string rather than null.
                            info?.remark = it.icon?.max ?: ""
                            info?.phone = phone
                        }
                        response(true, "")
                    }
                }
                // Errors report false with an empty message.
                onError = {
                    response(false, "")
                }
            }
        }
    }

    override fun openCoinChoose() {
        activity?.let {
            CoinChooseActivity.start(it, chooseType = 0)
        }
    }

    override fun notifyResult(response: (Int) -> Unit) {
        // Reports 0 at once and synchronously, before returning.
        response(0)
    }

    override suspend fun generateQrCode(qrCodeContent: String): Bitmap? {
        var content = qrCodeContent
        // Empty or null input falls back to info.id, which requestData sets to the coin address;
        // with no info either, an empty string is encoded.
        if (TextUtils.isEmpty(content)) {
            content = info?.id ?: ""
        }
        // The builder is kept in qrParams and its bitmap cached on info.qrCode, so the return
        // value is what info holds; when info is null the result is null even though a builder was
        // made.
        qrParams = QrCodeBuilder(content, uiState.badgeCount, 0, Color.BLACK, Color.WHITE, 0)
        info?.qrCode = qrParams?.toBitmap()
        return info?.qrCode
    }

    private fun createUiState(): ToolbarState {
        val name = Utils.getApp().getString(R.string.coin_deposit)

        // Both title slots use the coin deposit string; all three ActionStates start disabled,
        // with the latter two labelled for saving the image and copying the address.
        return ToolbarState(name, name,
                R.drawable.ic_coin_choose,
                ActionState(
                        "",
                        0,
                        R.drawable.ic_next_gray, false
                ),
                ActionState(
                        Utils.getApp().getString(R.string.receive_save_image),
                        R.color.theme_color_yellow,
                        0, false
                ),
                ActionState(
                        Utils.getApp().getString(R.string.receive_copy_address),
                        R.color.theme_color_blue,
                        0, false
                ),
                Utils.getApp().resources.getDimensionPixelSize(R.dimen.dp_150),

                8
        )
    }
}
