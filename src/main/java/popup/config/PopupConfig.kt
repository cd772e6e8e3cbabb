package popup.config

/**
 * Settings of a QuickPopupBuilder popup (gravity, click bindings, animations ...).
 */
typealias PopupConfig = razerdp.basepopup.QuickPopupConfig
