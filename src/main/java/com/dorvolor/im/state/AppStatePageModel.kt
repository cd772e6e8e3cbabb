/*
 * Holds the parcelable content of one state page: an icon resource, three optional texts and a
 * numeric stateType. Presets builds the standard pages and reads every string through
 * Utils.getApp(), so the text comes from the application context. writeToParcel and the Parcel
 * constructor must agree on field order: an int, three strings, then an int.
 */
package com.dorvolor.im.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.dorvolor.im.R
import com.blankj.utilcode.util.Utils

/**
 * stateType as the presets set it: 0 empty, 1 system error, 2 network error, 3 location disabled,
 * 4 location permission, 5 location support.
 */
class AppStatePageModel(
    @DrawableRes val errorIcon: Int,
    val errorTitle: String?,
    val errorContent: String?,
    val btnTitle: String?,
    val stateType: Int,
) : Parcelable {

    /**
     * True only for the locationPermission preset, the only one with stateType 4.
     */
    val isLocationPermission: Boolean
        get() = stateType == 4

    companion object Presets {

        fun networkError(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_network_error,
                errorTitle = Utils.getApp().getString(R.string.multi_error_network_title),
                errorContent = Utils.getApp().getString(R.string.multi_error_network_description),
                btnTitle = Utils.getApp()
                    .getString(R.string.multi_error_network_operation),
                stateType = 2
            )
        }

        /**
         * Its empty btnTitle makes AppStatePageFragment hide the retry button.
         */
        fun systemError(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_system_error,
                errorTitle = Utils.getApp().getString(R.string.multi_error_title),
                errorContent = Utils.getApp().getString(R.string.multi_error_description),
                btnTitle = "",
                stateType = 1
            )
        }

        /**
         * Shares icon and title with locationPermission but has its own description, no button,
         * and stateType 3.
         */
        fun locationDisabled(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_no_location_permission,
                errorTitle = Utils.getApp().getString(R.string.multi_location_title),
                errorContent = Utils.getApp().getString(R.string.multi_location_description),
                btnTitle = "",
                stateType = 3
            )
        }

        fun empty(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_no_data,
                errorTitle = Utils.getApp().getString(R.string.multi_empty_title),
                errorContent = Utils.getApp().getString(R.string.multi_empty_description),
                btnTitle = Utils.getApp().getString(R.string.multi_empty_operation),
                stateType = 0
            )
        }

        fun locationPermission(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_no_location_permission,
                errorTitle = Utils.getApp().getString(R.string.multi_location_title),
                errorContent = Utils.getApp().getString(
                    R.string.multi_location_permission_description
                ),
                btnTitle = Utils.getApp().getString(
                    R.string.multi_location_permission_operation
                ),
                stateType = 4
            )
        }

        fun locationSupport(): AppStatePageModel {
            return AppStatePageModel(
                errorIcon = R.drawable.ic_app_state_no_location_permission,
                errorTitle = Utils.getApp().getString(R.string.multi_location_support_title),
                errorContent = Utils.getApp()
                    .getString(R.string.multi_location_support_description),
                btnTitle = "",
                stateType = 5
            )
        }

        /**
         * Exposes CREATOR as a static field on the class, where the Parcelable machinery looks for
         * it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppStatePageModel> {
            override fun createFromParcel(source: Parcel): AppStatePageModel = AppStatePageModel(source)

            override fun newArray(size: Int): Array<AppStatePageModel?> = arrayOfNulls(size)
        }
    }

    /**
     * 0 because only ints and strings are written, with no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Write order must match the Parcel constructor below. Reordering or adding a field in one
     * place only misreads every field after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(errorIcon)
        dest.writeString(errorTitle)
        dest.writeString(errorContent)
        dest.writeString(btnTitle)
        dest.writeInt(stateType)
    }

    /**
     * Reads in write order. readString returns null for a string written as null, so the nullable
     * texts survive the round trip.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt()
    )
}
