package com.dorvolor.im.mine.receive.index

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.app.core.base.ext.observeWithOwner
import com.app.core.base.ext.setGone
import com.app.core.base.ext.setVisible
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
import i.c.a.b.k0

class ReceiveMoneyDelegate : IReceiveDelegate {
    private lateinit var uiModel: ToolbarState
    private var activity: AppCompatActivity? = null
    private var viewModel: PaymentsReceivedViewModel? = null
    private var qrConfig: QrCodeBuilder? = null
    var qrInfo: ReceiptShareInfo? = null
    override val uiState get() = uiModel

    override val receiveInfo: ReceiptShareInfo?
        get() = qrInfo

    init {
        // Built at construction so uiState is readable before attach.
        uiModel = createUiModel()
    }

    override suspend fun rightAction(): ActionState {
        // 转成图片保存
        val qrGen = QrCodeGenerateUtil()
        // The millisecond timestamp gives each save its own file name, so earlier images are not
        // overwritten.
        val path = qrGen.buildStoragePath("/tmm_receive_${System.currentTimeMillis()}.jpg")
        // enabled carries whether the bitmap was written, so the caller learns the result from the
        // returned state.
        uiModel.rightAction.enabled = qrGen.saveBitmapToFile(qrGen.getQrCodeBitmap(activity, receiveInfo), path)
        // When saving fails, the failure text is passed to k0.q; with no activity attached, the
        // state is returned without it.
        if (!uiModel.rightAction.enabled) k0.q(activity?.getString(R.string.operate_fail) ?: return uiModel.rightAction)
        return uiModel.rightAction
    }

    override fun attach(activity: AppCompatActivity) {
        this.activity = activity
        viewModel = ViewModelProvider(activity).get(PaymentsReceivedViewModel::class.java)
    }

    override suspend fun leftAction(): ActionState {
        // The left action toggles: a "clear amount" title is only reset to "set amount", and any
        // other title opens the amount screen with request code 60001.
        if (Utils.getApp().getString(R.string.receive_clear_amount) == this.uiModel.leftAction.title) {
            this.uiModel.leftAction.title = Utils.getApp().getString(R.string.receive_set_amount)
        } else {
            activity?.let {
                SetReceivedMoneyActivity.start(it, 60001)
            }
        }
        return this.uiModel.leftAction
    }

    override fun requestData(response: (isSuccess: Boolean, msg: String?) -> Unit, defaultId: String) {
        // Does nothing and never calls response until attach has run.
        val activity = activity ?: return
        (viewModel ?: return).paymentReceivedInfo?.observeWithOwner(activity) {
            onSucceed {
                it ?: return@onSucceed
                val tips = Utils.getApp().getString(R.string.receive_money_qr_code_tip)
                // Only the first success builds qrInfo; later ones update phone and id in place,
                // so the object and any bitmap already on it are kept.
                if (qrInfo == null)
                    qrInfo = ReceiptShareInfo(
                        it.chargeCode.orEmpty(),
                        timestamp = "",
                        name = "", "", phone = tips,
                        title = activity.getString(R.string.string_receive_money),
                        title2 = UserDataManager.instance.userName,
                        avatar = UserDataManager.instance.userAvatar,
                        qrCode = null
                    )
                else {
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
            title = "",
            titleColor = 0,
            rightButton = R.drawable.ic_more_small
        )
        val left = ActionState(
            title = Utils.getApp().getString(R.string.receive_set_amount),
            titleColor = R.color.theme_color_yellow,
            rightButton = 0
        )
        val bottomButton = ActionState(
            title = Utils.getApp().getString(R.string.receive_save_image),
            titleColor = R.color.theme_color_blue,
            rightButton = 0
        )

        return ToolbarState(
            title = title,
            tips = title,
            qrImage = R.drawable.ic_receive_money,
            rightAction = right,
            leftAction = left,
            bottomAction = bottomButton,
            qrSize = Utils.getApp().resources.getDimensionPixelSize(R.dimen.dp_150),
            badgeCount = 0
        )
    }

    override fun requestUnReadMessage(response: (count: Int) -> Unit) {
        val activity = activity ?: return
        (viewModel ?: return).unReadAmount?.observeWithOwner(activity) {
            onSucceed {
                // A null count is reported as 0, the same as an error.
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
        qrConfig = QrCodeBuilder(content, icon = uiModel.badgeCount)
        // The bitmap is stored on qrInfo so receiveInfo carries it for saving; while qrInfo is
        // null this returns null.
        qrInfo?.qrCode = qrConfig?.toBitmap()

        return qrInfo?.qrCode
    }

    override fun menuAction() {
        val activity = activity ?: return
        // Without this group in the layout, the menu is not shown.
        val group = activity.findViewById<Group>(R.id.closeQrCodeGroup) ?: return

        // Hide or show the close-QR-code group once the menu has finished
        DialogBottomSheetReceivedMoneyMenus.show(activity.supportFragmentManager).onComplete = {
            if (AppSettingPreference.instanceHolder.isEnableMyReceivedQrCode) {
                group.setGone()
            } else group.setVisible()
        }
    }
}
