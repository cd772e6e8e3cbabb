package com.dorvolor.im.contacts.add

import androidx.lifecycle.viewModelScope

import app.common.util.event.EventBus

import kotlinx.coroutines.launch

class ContactsViewModelBlockHandler(
  private val model: ContactsViewModel,
  private val checked: Boolean,
  private val uid: String
) : (Boolean) -> Unit {
  override fun invoke(isSwitch: Boolean) {
    if (isSwitch) {
      model.viewModelScope.launch {
        val resp = model.appSettingRepositoryOf().run {
          // Unchecked removes the block, checked adds it.
          if (!checked) {
            deleteBlack(uid)
          } else {
            addBlack(uid)
          }
        }
        // A failed request puts the switch back to its previous state
        if (resp?.isSuccessful != true) {
          model.blockResult.postValue(!checked)
        } else {
          model.blockResult.postValue(checked)
        }
        // Posted once the request has finished, so listeners refresh against the new state.
        EventBus.getInstance().post("com.dorvolor.im.contacts.event.refresh")
      }
    } else {
      // Without isSwitch no request is sent and the switch reverts.
      model.blockResult.postValue(!checked)
      EventBus.getInstance().post("com.dorvolor.im.contacts.event.refresh")
    }
  }
}
