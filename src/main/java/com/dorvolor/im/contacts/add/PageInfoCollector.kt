/*
 * Turns each page entity from a flow into a StatefulValue and emits it to a LiveData scope.
 */
package com.dorvolor.im.contacts.add

import com.dorvolor.api.entity.ContactsInfoEntity

import androidx.lifecycle.LiveDataScope

import app.model.StatefulValue

import kotlinx.coroutines.flow.FlowCollector

class PageInfoCollector(
  private val collector: LiveDataScope<StatefulValue<ContactsInfoEntity>>
) : FlowCollector<ContactsInfoEntity?> {
  override suspend fun emit(value: ContactsInfoEntity?) {
    // The first flag is true only for a non-null value, and the other two flags are always false.
    collector.emit(
        StatefulValue(
            value != null,
            false,
            false,
            value
        )
    )
  }
}
