package app.database

import android.content.Context
import android.provider.ContactsContract
import com.dorvolor.api.entity.ContactDbEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The phone book of this device: one entry per phone number, read through the contacts provider.
 */
class ContactsDatabase(private val context: Context) {

    suspend fun getAll(): List<ContactDbEntity> = withContext(Dispatchers.IO) {
        val list = mutableListOf<ContactDbEntity>()
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
            ), null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val number = cursor.getString(0) ?: continue
                list.add(ContactDbEntity(phoneNumber = number, name = cursor.getString(1) ?: number, avatarUrl = cursor.getString(2)))
            }
        }
        list
    }
}
