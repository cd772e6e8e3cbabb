/*
 * Blocks a contact and emits whether that worked: false at once when the uid is not a friend,
 * otherwise the addBlack result, fetched on the IO dispatcher.
 */
package com.dorvolor.im.contacts.add

import androidx.lifecycle.LiveDataScope

import com.dorvolor.im.android.sdk.core.StChatManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsViewModelBlockLoader(
  private val model: ContactsViewModel,
  private val uid: String
) {
  suspend operator fun invoke(collector: LiveDataScope<Boolean>) {
    collector.emit(
        withContext(Dispatchers.IO) {
          if (!StChatManager.isFriend(uid)) {
            return@withContext false
          }
          // A null response and an unsuccessful one both give false.
          return@withContext model.appSettingRepositoryOf()
              .addBlack(uid)
              ?.isSuccessful == true
        }
    )
  }
}
