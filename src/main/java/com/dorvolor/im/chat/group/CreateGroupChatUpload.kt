package com.dorvolor.im.chat.group

// 在 Dispatchers.IO 中执行
suspend fun GroupViewModel.uploadGroupAvatar(localPath: String) =
    mediaUploadHelper.upload("member/avatar", localPath)
