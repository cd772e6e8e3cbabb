/*
 * Publishes a moment by packing its fields into a string parameter map and passing that map to
 * MomentRepository.postMoments. postMoment returns a liveData block, so the request runs only once
 * the LiveData is observed. The block then emits the response data, which may be null, and shows
 * any response message as a toast.
 */
package com.dorvolor.im.moments.post

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.service.MomentsApi
import app.utils.ToastHelper
import com.dorvolor.api.entity.moments.MomentEntity
import com.dorvolor.api.repository.MomentRepository
import net.jalvovia.HttpClient

class PostMomentsViewModel(application: Application) : AndroidViewModel(application) {
    //api
    private val repository = MomentRepository(HttpClient.instance.create(MomentsApi::class.java))


    fun postMoment(
        content: String,
        location: String = "",
        media: String = "",
        mention: String = "",
        authority: Int = 1,
        authorityFriend: String = "",
        isValid: Int = 0,
        type: Int = 3,
        momentId: String = ""): LiveData<MomentEntity?> = liveData {
        // Insertion order is kept, so keys reach the repository in the order they are put below.
        var map = LinkedHashMap<String, String>()
        with(map){
            put("type", type.toString())
            put("body", content)//内容
            put("resource", media)//资源
            put("remind_friends", mention)//@的好友
            put("authority", authority.toString())//权限
            put("authority_friend", authorityFriend)
            put("location", location)//地址
            put("is_valid",isValid.toString())
            // With the default empty momentId the moments_id key is left out entirely rather than
            // sent blank.
            if(!TextUtils.isEmpty(momentId)){
                put("moments_id",momentId)
            }
        }
        val momentEntity = repository.postMoments(map)
        emit(momentEntity.data)
        momentEntity.msg?.let {
            ToastHelper.showToastText(it)
        }
    }


}
