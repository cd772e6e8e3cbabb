/*
 * Removes one chat item and tells the adapter it disappeared.
 */
package com.dorvolor.im.chat.chat

suspend fun ChatActivity.removeMessageAt(index: Int) {
    // Negative indexes are silently ignored.
    if (index >= 0) {
        adapter.items.removeAt(index)
        adapter.notifyItemRemoved(index)
    }
}
