/*
 * Shows a QR code card for a QrCodeModel passed in the launching intent, with the avatar, name,
 * gender icon, address and remark around it. onCreate reads the model and sets up a white toolbar,
 * then setMyQrCode fills the views and starts QR generation from the avatar loader's callback. The
 * bitmap is built off the main thread, with the avatar as a logo when one is delivered. The
 * toolbar menu opens a bottom popup, built once and cached, that saves a composed card image to
 * storage. onResume shows or hides a "closed" group, and the settings link opens the settings
 * screen with a click throttle.
 */
package com.dorvolor.im.qr

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.model.QrCodeModel
import com.dorvolor.im.setting.AppSettingPreference
import com.dorvolor.im.setting.AppSettingsContainerActivity
import com.dorvolor.im.utils.qrcode.QrCodeGenerateUtil
import app.ViewIds
import app.qrcode.QrCodeGenerator
import app.ui.ext.getGenderDrawable
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class QrCodeOfShowActivity : BaseActivity() {

    companion object {

        /**
         * Stores the model under "codeModel", the same key onCreate reads back, so the two strings
         * must stay in step.
         */
        fun launch(context: Context, qrCodeModel: QrCodeModel) {
            val intent = Intent(context, QrCodeOfShowActivity::class.java)
            intent.putExtra("codeModel", qrCodeModel)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    /**
     * Stays null when the extra is missing; the views are then left unfilled and the save action
     * only shows a failure toast.
     */
    private var qrCodeModel: QrCodeModel? = null
    /**
     * Created on the first menu click and reused afterwards, so the popup layout is inflated and
     * configured only once.
     */
    private var popupBuilder: QuickPopupBuilder? = null
    private val qrCodeGenerateUtil = QrCodeGenerateUtil()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_my_qr_code)
        // Without this extra the title falls back to the default string and setMyQrCode is
        // skipped.
        qrCodeModel = intent.getParcelableExtra("codeModel")
        findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            initToolbar(
                title = qrCodeModel?.title ?: getString(R.string.my_profile_qr_code),
                menuRes = R.menu.menu_tool_bar_more_white,
                navIcon = R.drawable.ic_back_white,
                iconTint = R.color.white
            )
            setNavigationOnClickListener { onBackPressed() }
            setOnMenuItemClickListener {
                showOperateMenu()
                true
            }
        }
        findViewById<AppCompatTextView>(ViewIds.toolbarTitle).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        qrCodeModel?.let {
            setMyQrCode(it)
        }
    }


    private fun setMyQrCode(qrCodeModel: QrCodeModel) {
        // A 240dp dimension converted to pixels; toInt truncates any fraction.
        val dimension = resources.getDimension(R.dimen.dp_240).toInt()
        showLoading()
        val view = findViewById<AppCompatImageView>(ViewIds.myAvatar)
        view.loadDefaultAvatarIfNeed(qrCodeModel.avatarUrl, qrCodeModel.name) { bitmap ->
            lifecycleScope.launch {
                createQrCode(
                    qrCodeModel, dimension, bitmap?.let {
                        // The avatar drawable is scaled to 120x120 pixels to serve as the centre
                        // logo; a null drawable gives a null bitmap and a plain QR code.
                        it.toBitmap(
                            120,
                            120
                        )
                    }
                )
                // Pairs with showLoading above and runs only after the QR image has been set.
                hideLoading()
            }
        }
        // Both sex and name are required here, because the !! operator throws on null. A null
        // gender drawable leaves the name without an icon.
        getGenderDrawable(this, qrCodeModel.sex!!)?.let {
            findViewById<AppCompatTextView>(ViewIds.myName).text= SpanUtils().apply {
                append(qrCodeModel.name!!)
                // Puts a 10-unit gap between the name text and the gender image.
                appendSpace(10)
                appendImage(it)
            }.create()
        } ?: run {
            findViewById<AppCompatTextView>(ViewIds.myName).text=SpanUtils().apply {
                append(qrCodeModel.name!!)
            }.create()
        }
        // An address that is null or empty hides the location view instead of showing blank text.
        if (qrCodeModel.address.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.myLocation).setGone()
        } else {
            findViewById<AppCompatTextView>(ViewIds.myLocation).text = qrCodeModel.address
        }
        findViewById<AppCompatTextView>(ViewIds.myQrCodeTip).text = qrCodeModel.remark
        findViewById<AppCompatTextView>(ViewIds.setOpenQrCode).setOnClickListener(
            ThrottledClickListener(500L, this)
        )
    }


    private suspend fun createQrCode(
        qrCodeModel: QrCodeModel,
        dimension: Int,
        bitmap: Bitmap?
    ) {
        // The bitmap is built on the IO dispatcher, and withContext returns it to the launching
        // main-thread coroutine, where the ImageView is updated.
        val qrCodeBitmap = withContext(Dispatchers.IO) {
            if (bitmap != null) {
                QrCodeGenerator.createLogoQrCode(qrCodeModel.qrCodeContent, dimension, bitmap)
            } else {
                QrCodeGenerator.createQrCode(qrCodeModel.qrCodeContent, dimension)
            }
        }
        findViewById<AppCompatImageView>(ViewIds.myQrCode).setImageBitmap(qrCodeBitmap)
    }


    private fun showOperateMenu() {
        if (popupBuilder == null) {
            val initQuickPopupBuilder = QuickPopupBuilder.with(this).apply {
                contentView(R.layout.popup_user_qr_code_operate)
                config(QuickPopupConfig().apply {
                    gravity(Gravity.BOTTOM)
                    withClick(R.id.operateSaveToPhone, {
                        // The current time in milliseconds makes each saved file name distinct, so
                        // repeated saves do not overwrite one another.
                        val saveLocation = qrCodeGenerateUtil.buildStoragePath(
                            "/user_info_${System.currentTimeMillis()}.jpg"
                        )
                        qrCodeModel?.let {
                            // The card is composed from the drawables currently on screen, so it
                            // matches whatever QR and avatar are displayed when the user taps. A
                            // missing name becomes empty and a missing sex becomes -1.
                            val cardBitmap = qrCodeGenerateUtil.createUserCardBitmap(
                                this@QrCodeOfShowActivity,
                                findViewById<AppCompatImageView>(ViewIds.myQrCode).drawable,
                                findViewById<AppCompatImageView>(ViewIds.myAvatar).drawable,
                                it.name ?: "",
                                getGenderDrawable(this@QrCodeOfShowActivity, it.sex ?: -1),
                                it.address,
                                it.remark
                            )

                            // The boolean returned by the save picks the success or the failure
                            // toast.
                            if (qrCodeGenerateUtil.saveBitmapToFile(cardBitmap, saveLocation)) {
                                ToastHelper
                                    .showToastText(getString(R.string.operate_success))
                            } else {
                                ToastHelper
                                    .showToastText(getString(R.string.operate_fail))
                            }

                        }

                        if (qrCodeModel == null) {
                            ToastHelper
                                .showToastText(getString(R.string.operate_fail))
                        }

                    }, true)
                    // Cancel runs no action of its own.
                    withClick(R.id.operateCancel, {}, true)
                })
            }
            popupBuilder = initQuickPopupBuilder
        }
        popupBuilder?.show()
    }

    /** Opens the app settings, ignoring clicks that come within [interval] ms of the last one. */
    class ThrottledClickListener(
        private val interval: Long,
        private val activity: QrCodeOfShowActivity
    ) : View.OnClickListener {

        /**
         * It starts at 0, so the first click passes as soon as elapsedRealtime exceeds the
         * interval.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // An interval of 0 turns throttling off, and lastClickTime is then never updated.
            if (interval == 0L) {
                activity.startActivity(
                    Intent(
                        activity,
                        AppSettingsContainerActivity::class.java
                    )
                )
                return
            }
            // With the last click at 10_000 ms, a click at 10_300 gives 300 < 500 and is ignored,
            // while a click at 10_600 gives 600 and opens settings.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            activity.startActivity(
                Intent(
                    activity,
                    AppSettingsContainerActivity::class.java
                )
            )
            // Only accepted clicks record a time, so ignored taps do not extend the blocking
            // window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * This check runs on every resume, so returning from settings reflects a preference changed
     * there. If the model is null, the group keeps its layout default.
     */
    override fun onResume() {
        super.onResume()
        qrCodeModel?.let {
            // A personal QR code shows the "closed" group unless it is enabled in the settings
            if (it.type == QrCodeModel.Type.PERSONS.ordinal&& !AppSettingPreference.getInstance().isEnableMyQrCode()) {
                findViewById<Group>(ViewIds.closeQrCodeGroup).setVisible()
            } else {
                findViewById<Group>(ViewIds.closeQrCodeGroup).setGone()
            }
        }

    }
}
