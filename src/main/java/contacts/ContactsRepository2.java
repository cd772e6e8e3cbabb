/*
 * Reads the device's phone-number rows from the Android contacts provider and turns each into a
 * ContactDbEntity. loadContacts queries through the context taken from the UserDataManager
 * singleton when the repository is built. It sorts the rows by display name and returns them as a
 * list, which is empty when the query gives no cursor.
 */
package contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.api.entity.ContactDbEntity;

import java.util.ArrayList;
import java.util.List;

public final class ContactsRepository2 {

    public final Context context = UserDataManager.Companion.getInstance().getContext();

    public final List<ContactDbEntity> loadContacts() {
        // Phone data rows hold one entry per number, so a contact with two numbers yields two
        // rows; the query parameter asks the provider to drop duplicate entries.
        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendQueryParameter("remove_duplicate_entries", "true").build();
        // Ascending by display name, using the locale's collation rather than raw character order.
        String sortOrder = "display_name COLLATE LOCALIZED ASC";
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL
        };
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(contactsUri, projection, null, null, sortOrder);
        } catch (Exception e) {
            Log.w("ContentValues", e);
            // Retry the query once
            cur = context.getContentResolver().query(contactsUri, projection, null, null, sortOrder);
        }
        List<ContactDbEntity> contacts = new ArrayList<>();

        // A null cursor leads to an empty list rather than an error.
        if (cur != null) {
            while (cur.moveToNext()) {

                int columnIndexName = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int columnIndexPhoneNumber = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int columnTumUri = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                String mobilePhone = cur.getString(columnIndexPhoneNumber);
                String contactName = cur.getString(columnIndexName);
                String thumUri = cur.getString(columnTumUri);

                // The entity takes the number, name and thumbnail URI in that order, with null
                // first and false last; the thumbnail is null for a contact without a photo.
                contacts.add(new ContactDbEntity(null, mobilePhone, contactName, thumUri, false));
            }
            cur.close();
        }
        return contacts;
    }

}
