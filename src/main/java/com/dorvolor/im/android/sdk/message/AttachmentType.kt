/*
 * Names four attachment kinds; the constants carry no explicit numeric values.
 */
package com.dorvolor.im.android.sdk.message

enum class AttachmentType{
    IMAGE, FILE, VIDEO, AUDIO
}
