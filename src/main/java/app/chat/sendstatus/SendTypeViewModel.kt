/*
 * Keeps one send-type result as LiveData in an application-scoped ViewModel. getSendTypeResult
 * returns the mutable holder itself, so callers can both set and observe it.
 */
package app.chat.sendstatus

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dorvolor.im.chat.packet.SendTypeResultVo

class SendTypeViewModel(application: Application) : AndroidViewModel(application) {
    private val sendTypeResult = MutableLiveData<SendTypeResultVo>()
    fun getSendTypeResult(): MutableLiveData<SendTypeResultVo> = sendTypeResult
}
