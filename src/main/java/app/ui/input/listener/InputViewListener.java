/*
 * Callback contract through which a MobileInputView is handed to an implementing listener.
 */
package app.ui.input.listener;

import com.dorvolor.im.contacts.ui.MobileInputView;

/**
 * InputView监听器
 */
public interface InputViewListener {
    void onInputView(MobileInputView v);
}
