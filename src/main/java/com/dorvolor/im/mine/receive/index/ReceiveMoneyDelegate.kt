/*
 * Drives a receive-money screen: it builds the toolbar state, loads the user's charge code into
 * share info, turns that info into a QR bitmap, and responds to the toolbar and menu actions.
 * attach must run first, because requestData, notifyResult and openCoinChoose return silently
 * while the activity or view model is null. requestData fills qrInfo. generateQrCode then reads it
 * for fallback content and writes the bitmap back into it, and rightAction saves that info as an
 * image. uiModel is built once in init, then mutated by the actions and handed back to callers.
 */
package com.dorvolor.im.mine.receive.index

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import i.t.d.l.e.model.ActionState
import i.t.d.l.e.model.ReceiptShareInfo
import i.t.d.l.e.model.ToolbarState
import app.qrcode.QrCodeBuilder
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.mine.dialog.DialogBottomSheetReceivedMoneyMenus
import com.dorvolor.im.mine.vm.PaymentsReceivedViewModel
import com.dorvolor.im.setting.AppSettingPreference
import com.dorvolor.im.utils.qrcode.QrCodeGenerateUtil
import com.blankj.utilcode.util.ToastUtils

class ReceiveMoneyDelegate : IReceiveDelegate {
    private lateinit var uiModel: ToolbarState
    private var activity: AppCompatActivity? = null
    private var viewModel: PaymentsReceivedViewModel? = null
    private var qrConfig: QrCodeBuilder? = null
    /**
     * Stays null until the first successful load; later loads update it in place, so a bitmap
     * already stored by generateQrCode stays attached.
     */
    var qrInfo: ReceiptShareInfo? = null
    override fun getUiState() = uiModel

    override fun getReceiveInfo(): ReceiptShareInfo? = qrInfo

    init {
        uiModel = createUiModel()
    }

    override suspend fun rightAction(): ActionState {
        // 转成图片保存
        val qrGen = QrCodeGenerateUtil()
        // The millisecond timestamp gives each save its own file name.
        val path = qrGen.buildStoragePath("/tmm_receive_${System.currentTimeMillis()}.jpg")
        // The save result is stored in the action's enabled flag, so the returned state tells the
        // caller whether writing succeeded.
        uiModel.rightAction.enabled = qrGen.saveBitmapToFile(qrGen.getQrCodeBitmap(activity, qrInfo), path)
        // With no activity, the elvis return skips the toast and returns the failed state at once.
        if (!uiModel.rightAction.enabled) ToastUtils.showShort(activity?.getString(R.string.operate_fail) ?: return uiModel.rightAction)
        return uiModel.rightAction
    }

    override fun attach(activity: AppCompatActivity) {
        this.activity = activity
        viewModel = ViewModelProvider(activity).get(PaymentsReceivedViewModel::class.java)
    }

    override suspend fun leftAction(): ActionState {
        // Works as a toggle: if the label reads "clear amount" it is reset to "set amount".
        // Otherwise the set-amount screen opens with request code 60001, and the label is left
        // unchanged.
        if (Utils.getApp().getString(R.string.receive_clear_amount) == this.uiModel.leftAction.text) {
            this.uiModel.leftAction.text = Utils.getApp().getString(R.string.receive_set_amount)
        } else {
            activity?.let {
                SetReceivedMoneyActivity.start(it, 60001)
            }
        }
        return this.uiModel.leftAction
    }

    override fun requestData(response: (isSuccess: Boolean, msg: String) -> Unit, defaultId: String) {
        val activity = activity ?: return
        (viewModel ?: return).getPaymentReceivedInfo().observeWithOwner(activity) {
            onSucceed {
                // A null payload returns without calling response, so the caller gets no callback
                // in that case.
                it ?: return@onSucceed
                val tips = Utils.getApp().getString(R.string.receive_money_qr_code_tip)
                if (qrInfo == null)
                    // The first success creates the info with the charge code as id; qrCode stays
                    // null until generateQrCode runs.
                    qrInfo = ReceiptShareInfo(
                        it.chargeCode.orEmpty(),
                        "",
                        "", "", tips,
                        activity.getString(R.string.string_receive_money),
                        UserDataManager.instance.userName,
                        UserDataManager.instance.userAvatar,
                        null
                    )
                else {
                    // On repeat loads, only these two fields are replaced on the existing object.
                    qrInfo?.phone = tips
                    qrInfo?.id = it.chargeCode.orEmpty()
                }

                response.invoke(true, "")
            }
            onError {
                response.invoke(false, "")
            }
        }
    }

    fun createUiModel(): ToolbarState {
        val title: String = Utils.getApp().getString(R.string.name_receipt)

        val right = ActionState(
            "",
            0,
            R.drawable.ic_more_small, false
        )
        val left = ActionState(
            Utils.getApp().getString(R.string.receive_set_amount),
            R.color.theme_color_yellow,
            0, false
        )
        val bottomButton = ActionState(
            Utils.getApp().getString(R.string.receive_save_image),
            R.color.theme_color_blue,
            0, false
        )

        return ToolbarState(
            title,
            title,
            R.drawable.ic_receive_money,
            right,
            left,
            bottomButton,
            Utils.getApp().resources.getDimensionPixelSize(R.dimen.dp_150),
            0
        )
    }

    override fun notifyResult(response: (count: Int) -> Unit) {
        val activity = activity ?: return
        (viewModel ?: return).unReadAmount().observeWithOwner(activity) {
            onSucceed {
                // A non-null count is forwarded, while a null payload or an error reports 0, so
                // each outcome calls response.
                it?.run(response)
                if (it == null) {
                    response.invoke(0)
                }
            }
            onError {
                response.invoke(0)
            }
        }
    }

    override suspend fun generateQrCode(qrCodeContent: String): Bitmap? {
        // Falls back to the stored charge code when no content is given
        val content = if (TextUtils.isEmpty(qrCodeContent)) qrInfo?.id.orEmpty() else qrCodeContent
        // The builder is kept in a field and replaced on every call; uiModel.badgeCount is passed
        // as its second argument.
        qrConfig = QrCodeBuilder(content, uiModel.badgeCount, 0, Color.BLACK, Color.WHITE, 0)
        // If qrInfo is null, the bitmap is built but dropped, and the function returns null.
        qrInfo?.qrCode = qrConfig?.toBitmap()

        return qrInfo?.qrCode
    }

    override fun openCoinChoose() {
        val activity = activity ?: return
        // Without this group in the layout, the menu is not shown at all.
        val group = activity.findViewById<Group>(R.id.closeQrCodeGroup) ?: return

        // Hide or show the close-QR-code group once the menu has finished
        DialogBottomSheetReceivedMoneyMenus.show(activity.supportFragmentManager).setOnComplete {
            // The preference is read only after the menu completes, so a change made in the menu
            // is reflected here.
            if (AppSettingPreference.getInstance().isEnableMyReceivedQrCode()) {
                group.setGone()
            } else group.setVisible()
        }
    }
}
