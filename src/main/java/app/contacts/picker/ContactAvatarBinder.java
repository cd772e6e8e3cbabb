/*
 * Feeds contact avatars to an AvatarDisplayView: each contact's avatar url is loaded into the
 * given ImageView, and a null url leaves the view as it was.
 */
package app.contacts.picker;

import android.widget.ImageView;

import app.ui.ext.ImageLoaderKt;
import com.dorvolor.im.contacts.list.ContactsVo;
import com.dorvolor.im.widget.AvatarDisplayView;

public final class ContactAvatarBinder implements AvatarDisplayView.AvatarLoadEngine<ContactsVo> {
    @Override
    public void loadAvatar(ContactsVo bean, int position, ImageView imageView) {
        String avatar = bean.getAvatar();
        if (avatar != null) {
            ImageLoaderKt.loadAvatar(imageView, avatar);
        }

    }
}
