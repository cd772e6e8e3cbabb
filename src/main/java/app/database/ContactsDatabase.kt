/*
 * Reads the device phone book on the IO dispatcher through a new ContactsRepository2 on every
 * call, so main-thread callers suspend rather than block while it runs.
 */
package app.database

import com.dorvolor.api.entity.ContactDbEntity
import contacts.ContactsRepository2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The phone book of this device, one entry per phone row, as the first commit's
 * ContactsRepository2 reads it through the contacts provider.
 */
class ContactsDatabase {

    suspend fun getAll(): List<ContactDbEntity> = withContext(Dispatchers.IO) { ContactsRepository2().loadContacts() }
}
