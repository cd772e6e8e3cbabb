/*
 * Loads and caches data for the nearby discover screen: the category list, per-category item
 * lists, item detail, filter options and a partner link. Each one is fetched through
 * NearbyRepository inside a liveData builder that emits once. Categories stay in a field for the
 * ViewModel's life and are also saved to disk, so loadCachedNearbyList can show them before the
 * network call returns. Filter and type lists are kept as JSON in the shared memory cache, and
 * unfiltered first pages are kept in a map keyed by category id. Call setLocation before relying
 * on nearbyList's default coordinates, since both start at 0.0.
 */
package com.dorvolor.im.discover.nearby

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.api.service.DiscoverApi
import app.utils.ToastHelper
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.api.repository.NearbyRepository
import com.dorvolor.im.discover.discover.DiscoverNearbyVo
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NearbyViewModel(application: Application) : AndroidViewModel(application){
    private val repository = NearbyRepository(HttpClient.create(DiscoverApi::class.java))
    /**
     * Filled only by discoverNearbyList. Once it is non-empty it is never refetched, and this same
     * instance is emitted to observers.
     */
    private val nearbyList: MutableList<DiscoverNearbyVo> = ArrayList()
    var lat: Double = 0.0
        private set
    var lon: Double = 0.0
        private set
    /**
     * Holds the first page of each category with no filters, keyed by nearbyId, for this ViewModel
     * only.
     */
    private val nearbyListCache = HashMap<String, List<NearbyEntity>>()

    fun loadCachedNearbyList(): List<DiscoverNearbyVo>{
        // The "[]" default gives an empty list when nothing has been saved yet.
        val list = CacheDiskStaticUtils.getString("DISCOVER_NEARBY", "[]")
        return ArrayList<DiscoverNearbyVo>().apply {
            if (!TextUtils.isEmpty(list))
                addAll(GsonUtils.fromJson<List<DiscoverNearbyVo>>(list, GsonUtils.getListType(DiscoverNearbyVo::class.java)))
        }
    }

    fun discoverNearbyList(): LiveData<List<DiscoverNearbyVo>> = liveData {
        // Only hit the network while nothing has been loaded yet
        if (nearbyList.isEmpty()) {
            val result = repository.discoverNearbyList()
            val data = withContext(Dispatchers.IO){
                result.data?.map { DiscoverNearbyVo(it.id, it.cover ?: "", it.name) }
            }
            // A null payload keeps the previous contents, and the disk copy is rewritten only when
            // the list holds something.
            if (data != null) {
                nearbyList.clear()
                nearbyList.addAll(data)
            }
            if (nearbyList.isNotEmpty())
                CacheDiskStaticUtils.put("DISCOVER_NEARBY", GsonUtils.toJson(nearbyList))
        }
        emit(nearbyList)
    }

    /**
     * Either coordinate at exactly 0.0 counts as unset.
     */
    fun isLocationUnset() = lat == 0.0 || lon == 0.0

    fun nearbyDetail(nearbyId: String, lat: Double, lon: Double): LiveData<NearbyEntity?> = liveData {
        val result = repository.nearbyDetail(nearbyId, lat, lon)
        // Callers get null both for a failed request and for a missing payload.
        val data = if (result.isSuccessful()) result.data else null
        emit(data)
    }

    fun nearbyFilterList(): LiveData<List<FilterEntity>?> = liveData {
        val data = (CacheMemoryStaticUtils.get<String>("NEARBY_FILTER") as String?)?.let {
                val json = it
                return@let GsonUtils.fromJson<List<FilterEntity>>(json, GsonUtils.getListType(FilterEntity::class.java))
            }
        // An empty cached list goes to the network just like a missing one. Only a successful
        // response with non-null data is cached.
        if (data != null && data.isNotEmpty()) {
            emit(data)
        } else {
            val result = repository.nearbyFilterList()
            val res = if (result.isSuccessful()) {
                result.data?.let {
                    CacheMemoryStaticUtils.put("NEARBY_FILTER", GsonUtils.toJson(it))
                }
                result.data
            } else null
            emit(res)
        }
    }

    fun nearbyList(nearbyId: String, pagination: CounterState, keyword: String = "",
                   rank: String = "", proId: String = "", distance: Int = 0,
                   lat: Double = this.lat, lon: Double = this.lon, isForceUpdate: Boolean = false): LiveData<List<NearbyEntity>?> = liveData {
        val page = pagination.count
        // The unfiltered first page is served from the in-memory cache
        if (page == 1 && keyword.isEmpty() && proId.isEmpty() && rank.isEmpty() && distance == 0 && !isForceUpdate) {
            val cache = nearbyListCache[nearbyId]
            if (!cache.isNullOrEmpty()) {
                emit(cache)
                return@liveData
            }
        }
        val result = repository.nearbyList(nearbyId, lat, lon, pagination, keyword, rank, proId, distance)
        val data = if (result.isSuccessful()) {
            if (page == 1 && keyword.isEmpty() && !isForceUpdate) {
                result.data?.let {
                    nearbyListCache[nearbyId] = it
                }
            }
            result.data
        } else null
        emit(data)
    }

    fun nearbyTypeList(nearbyId: String): LiveData<List<FilterEntity>?> = liveData {
        // Each call parses a fresh copy of the JSON, so setting isSelected does not change the
        // cache. With cached ids a and b and nearbyId b, only b comes out selected.
        val cache = (CacheMemoryStaticUtils.get<String>("NEARBY_TYPE") as String?)?.let {
                val json = it
                return@let GsonUtils.fromJson<List<FilterEntity>>(json, GsonUtils.getListType(FilterEntity::class.java))
            }
        if (cache != null && cache.isNotEmpty()) {
            cache.forEach {
                it.isSelected = it.id == nearbyId
            }
            emit(cache)
        } else {
            val result = repository.discoverNearbyList()
            val data = withContext(Dispatchers.IO) {
                result.data?.map {
                    FilterEntity(it.id, it.name, it.id == nearbyId)
                }
            }
            val res = if (result.isSuccessful()) {
                result.data?.let {
                    // The raw category entries are stored, and Gson reads them back as
                    // FilterEntity by matching JSON field names.
                    CacheMemoryStaticUtils.put("NEARBY_TYPE", GsonUtils.toJson(it))
                }
                data
            } else null
            emit(res)
        }
    }

    fun nearbyPartnerUrl(): LiveData<String?> = liveData {
        val web = repository.nearbyPartnerUrl()
        // The url is emitted even on failure, possibly null, before any server message is shown as
        // a toast.
        emit(web.data?.url)
        if (!web.isSuccessful()) {
            val msg = web.msg
            if (msg != null)
                ToastHelper.instance.showToastText(msg)
        }
    }

    fun setLocation(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
    }
}
