/*
 * Holds contacts keyed by string in insertion order, together with a loading flag exposed as
 * LiveData.
 */
package contacts.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvolor.im.contacts.list.ContactsVo
import androidx.lifecycle.MutableLiveData

class ContactsViewModel2 : ViewModel(){
    val  loading =  MutableLiveData<Boolean>()
    var contacts: MutableMap<String, ContactsVo> = LinkedHashMap()
}
