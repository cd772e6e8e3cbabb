/*
 * Loads country and province lists through AreaRepository, sorts them by name on the IO
 * dispatcher, and exposes each list as LiveData. Countries are kept in an in-memory list for the
 * ViewModel's lifetime. They are also saved to a disk cache under "CountyList", which is read back
 * and emitted on each request alongside the network result. Province lists are fetched fresh on
 * every call, with no caching.
 */
package com.dorvolor.im.discover.area

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.api.service.RegionApi
import net.jalvovia.HttpClient
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.area.AreaEntity
import com.dorvolor.api.entity.area.AreaProvinceEntity
import com.dorvolor.api.repository.AreaRepository
import com.blankj.utilcode.util.CacheDiskStaticUtils
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AreaViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: AreaRepository = AreaRepository(HttpClient.create(RegionApi::class.java))
    /**
     * Filled only after a country fetch returns data. Once it is non-empty, later getCountryList
     * calls emit it and skip the network.
     */
    private val areaList = ArrayList<AreaEntity>()

    fun getCountryList(): LiveData<List<AreaEntity>?> = liveData{
        // Emit the cached country list while the fresh one is loaded
        viewModelScope.launch {
            async {
                CacheDiskStaticUtils.getString("CountyList")?.let {
                    if(it.isNotEmpty()){
                        val cacheList:List<AreaEntity> = GsonUtils.fromJson(it, GsonUtils.getListType(AreaEntity::class.java))
                        emit(cacheList)
                    }
                }
            }
        }
        // The disk-cache read is launched in a separate coroutine, so its emit is not ordered
        // against this one or the network emit.
        if(areaList.isNotEmpty()){
            emit(areaList)
            return@liveData
        }
        val resultSet = repository.getCountryList()
        // Any exception while sorting is logged and leaves the result null, so observers receive
        // null instead of a crash.
        val data = withContext(Dispatchers.IO) {
            var res: List<AreaEntity>? = null
            try {
                resultSet.data?.let {
                    res = it.sortedWith(AreaEntityNameComparator()).toList()
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
            }

            res
        }
        // Only a non-empty list overwrites the disk cache, so an empty or missing result keeps the
        // previous cached copy.
        if(!data.isNullOrEmpty()) viewModelScope.launch {
            async {
                CacheDiskStaticUtils.put("CountyList",GsonUtils.toJson(data))
            }
        }
        // A null result leaves the in-memory list unchanged, while an empty list clears it.
        data?.let {
            areaList.clear()
            areaList.addAll(it)
        }
        emit(data)
    }

    fun getProvinceList(countryId: String): LiveData<List<AreaProvinceEntity>?> = liveData{

        val resultSet = repository.getProvinceList(countryId)
        val data = withContext(Dispatchers.IO) {
            var res: List<AreaProvinceEntity>? = null
            try {
                resultSet.data?.let {
                    res = it.sortedWith(AreaProvinceNameComparator()).toList()
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
            }
            res
        }
        emit(data)
    }


    /**
     * compareValues orders null names first, for example [null, "Chile", "Peru"].
     */
    private class AreaEntityNameComparator : Comparator<AreaEntity> {
        override fun compare(a: AreaEntity, b: AreaEntity): Int = compareValues(a.name, b.name)
    }
    private class AreaProvinceNameComparator : Comparator<AreaProvinceEntity> {
        override fun compare(a: AreaProvinceEntity, b: AreaProvinceEntity): Int = compareValues(a.name, b.name)
    }
}
