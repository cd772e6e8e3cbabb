package call.engine

/**
 * The call engine's app id, given once to CallManager.init.
 */
data class AppInfo(val appId: String)
