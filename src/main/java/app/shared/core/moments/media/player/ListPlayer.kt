/*
 * Returns whatever PlayerManager.getInstance gives. @JvmStatic lets Java call ListPlayer.get()
 * directly.
 */
package app.shared.core.moments.media.player

import app.player.manager.PlayerManager

/**
 * The one player that list rows share: the next row's video moves it into its own container.
 */
object ListPlayer {
    @JvmStatic
    fun get(): PlayerManager = PlayerManager.getInstance()
}
