/*
 * Routes a picked attachment to the view model: only VIDEO goes to sendVideoMessage, which gets no
 * width or height, and every other type goes to sendFileMessage with its dimensions.
 */
package com.dorvolor.im.chat.vm

import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.sdk.message.TmmConversation

fun dispatchAttachment(viewModel: ChatMessageViewModel, type:Enum<AttachmentType>,name:String,fileType:String, path:String, size:Long, conversation:TmmConversation,width: Int,height: Int){
    if (type == AttachmentType.VIDEO) {
        viewModel.sendVideoMessage(
            type,
            name,
            fileType,
            path,
            size,
            conversation
        )
    } else {
        viewModel.sendFileMessage(
            type,
            name,
            fileType,
            path,
            width,
            height,
            size,
            conversation
        )
    }
}
