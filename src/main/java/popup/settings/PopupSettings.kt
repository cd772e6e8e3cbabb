package popup.settings

/**
 * Settings of a QuickPopupBuilder popup (gravity, click bindings, animations ...).
 */
typealias PopupSettings = razerdp.basepopup.QuickPopupConfig
