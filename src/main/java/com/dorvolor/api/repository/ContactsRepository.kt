/*
 * Wraps the contacts endpoints of ContactsApi in suspend calls that run each request on
 * Dispatchers.IO and catch any Exception. A caught exception becomes a BaseResponseEntity with
 * code 500, which is then turned into a Boolean, an ApiResponse or an ApiResult;
 * getFriendContactList and getContactsInfo build ApiResult.Failure(500) directly instead. The
 * star, block and post-visibility changes all go through updateFriendSettings with obj_uid plus
 * one setting key. getLocalContactList calls the extension through an import alias, because
 * calling it by its own name inside the member would resolve to the member itself.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResult
import com.dorvolor.api.entity.BlockInfoEntity
import com.dorvolor.api.entity.ContactDbEntity
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.api.entity.discover.PeopleMomentInfoEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResponse
import app.ApiResult
import app.api.service.ContactsApi
import app.database.ContactsDatabase
import com.dorvolor.api.toResource
import com.blankj.utilcode.util.GsonUtils
import java.util.Comparator
import com.dorvolor.api.repository.getLocalContactList as readLocalContactList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *   通讯录
 */
class ContactsRepository(
    val apiService: ContactsApi, val contactsDatabase: ContactsDatabase
) {

    /**
     * The phone book with each entry marked when its number belongs to a registered user (see
     * ContactsRepositoryGetLocalContactList.kt).
     */
    @JvmSuppressWildcards
    suspend fun getLocalContactList(): List<ContactDbEntity> = readLocalContactList()

    /**
     *  删除联系人
     */
    @JvmSuppressWildcards
    suspend fun delete(userId:String): Boolean {
        // The caller only gets true or false: an exception is replaced by a code-500 entity before
        // isSuccess() is read.
        return try {
            withContext(Dispatchers.IO) {
                apiService.deleteFriend(userId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.isSuccess()
    }

    /**
     *   过滤好友联系人列表
     */
    suspend fun searchFriendContactList(keyword: String): BaseResponseEntity<List<UserEntity>> {

        // Holds either the server response or the code-500 fallback entity, so the code below
        // always has an entity to inspect.
        val result = try {
            withContext(Dispatchers.IO) {
                apiService.searchContacts(keyword)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }
        Log.d("ContactsRepository", "------------------>$result")

        // Sorting is skipped when the call failed or the list is null or empty, so the entity is
        // returned unchanged in those cases.
        if (result.isSuccess() && !result.data.isNullOrEmpty()) {
            // Replaces data with a sorted mutable copy. String order is case-sensitive, so "Zoe"
            // sorts before "bob".
            result.data = result.data!!.sortedWith(UserNameComparator()).toMutableList()
        }

        return result
    }

    /**
     *   获取好友联系人列表
     */
    suspend fun getFriendContactList(refresh:Boolean = false): ApiResult<List<UserEntity>> {
        // toResource() runs inside the IO block, so converting the response also happens off the
        // caller's thread.
        return try {
            withContext(Dispatchers.IO) {
                apiService.getContacts().toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    /**
     *   调整标星标记
     */
    suspend fun setContactMarkStarred(flag:Int,userId:String): ApiResponse<Any> {
        return try {
            withContext(Dispatchers.IO) {
                // The flag is sent as a string under is_star, for example 1 becomes "1".
                apiService.updateFriendSettings(mapOf("is_star" to flag.toString(), "obj_uid" to userId))
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *    查询用户是否屏蔽了您
     */
    suspend fun isBeBlock(userId:String): ApiResponse<BlockInfoEntity> {
        return try {
            withContext(Dispatchers.IO) {
                // The raw response is turned into an ApiResponse by toResult() after the try, so
                // the 500 fallback goes through the same conversion.
                apiService.checkBeBlocked(userId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *   屏蔽联系人
     */
    suspend fun blockContacts(type:Int,toUserId:String): ApiResponse<Any> {
        return try {
            withContext(Dispatchers.IO) {
                // The type value is sent as a string under block, next to the target's obj_uid.
                apiService.updateFriendSettings(mapOf("block" to type.toString(), "obj_uid" to toUserId))
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *    调整朋友动态可见性
     */
    suspend fun setHideMyPost(flag:Int,userId:String): ApiResponse<Any> {
        return try {
            withContext(Dispatchers.IO) {
                // hide_me covers what the target may see of the current user's posts. The other
                // setter uses hide_it.
                apiService.updateFriendSettings(mapOf("hide_me" to flag.toString(), "obj_uid" to userId))
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *  调整他的动态可见性
     */
    suspend fun setHideHePost(flag:Int,userId:String): ApiResponse<Any> {
        return try {
            withContext(Dispatchers.IO) {
                // hide_it covers whether the target's posts are shown to the current user.
                apiService.updateFriendSettings(mapOf("hide_it" to flag.toString(), "obj_uid" to userId))
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *   查询联系人信息
     */
    @JvmSuppressWildcards
    suspend fun getContactsInfo(userId: String,type:Int): ApiResult<ContactsInfoEntity> {
        return try {
            withContext(Dispatchers.IO) {
                // type is passed unchanged as the second argument of getFriendInfo.
                apiService.getFriendInfo(userId,type).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }


    /**
     *   获取联系人信息
     */
    @JvmSuppressWildcards
    suspend fun getPeopleInfo(id: String,env:String,latitude:Double,longitude: Double): ApiResponse<ContactsInfoEntity> {
        return try {
            withContext(Dispatchers.IO) {
                // env and the coordinates are passed straight through with no checks or rounding.
                apiService.getUserInfo(id, env,latitude,longitude)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     *  修改好友信息
     */
    suspend fun editContactBaseInfo(id: String,remark:String, tags: List<String> ,phones:List<String>,introduction:String,img:String?): ApiResponse<Any> {
        return try {
            withContext(Dispatchers.IO) {
                // Tags and phones are sent as JSON array strings, for example ["a","b"].
                // remark_img is merged in only when img is non-null, so a null image leaves out
                // the key rather than sending an empty value.
                apiService.updateFriendSettings(mapOf("obj_uid" to id, "alias" to remark, "tag" to GsonUtils.toJson(tags), "phone" to GsonUtils.toJson(phones), "remark_text" to introduction) + (img?.let { mapOf("remark_img" to it) } ?: mapOf()))
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     * 获动态列表数据
     */
    suspend fun getPeopleMoment(userId:String): ApiResponse<PeopleMomentInfoEntity> {
        return try {
            withContext(Dispatchers.IO) {
                apiService.getPeopleMoments(userId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(code = 500, msg = "Network Error,Please try again")
        }.toResult()
    }

    /**
     * Each compared element is cast to UserEntity, so the comparator only works on lists of
     * UserEntity. Names are ordered with compareValues.
     */
    internal class UserNameComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            return compareValues(
                (o as UserEntity).name, (o1 as UserEntity).name
            )
        }
    }
}
