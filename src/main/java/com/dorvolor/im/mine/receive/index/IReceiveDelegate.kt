/*
 * Contract for a receive screen's behaviour: the host attaches an activity, requests data, then
 * reads the toolbar state and share info, and runs the toolbar actions and QR generation. Those
 * last calls suspend, so callers need a coroutine.
 */
package com.dorvolor.im.mine.receive.index

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import i.t.d.l.e.model.ActionState
import i.t.d.l.e.model.ReceiptShareInfo
import i.t.d.l.e.model.ToolbarState

interface IReceiveDelegate : DefaultLifecycleObserver {

    fun attach(activity: AppCompatActivity)

    fun getReceiveInfo(): ReceiptShareInfo?

    fun getUiState(): ToolbarState

    suspend fun leftAction(): ActionState

    suspend fun rightAction(): ActionState

    fun requestData(response: (Boolean, String) -> Unit, defaultId: String)


    /**
     * 通知请求结果
     */
    fun notifyResult(response: (Int) -> Unit)

    /**
     * 生成二维码
     */
    suspend fun generateQrCode(qrCodeContent: String): Bitmap?

    /**
     * 选择币种
     */
    fun openCoinChoose()
}
