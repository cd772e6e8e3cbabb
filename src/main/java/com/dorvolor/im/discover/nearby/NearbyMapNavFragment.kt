/*
 * A dialog that opens navigation to a location in an installed map app. newInstance stores the
 * latitude, longitude and address as arguments. onActivityCreated copies them into public fields
 * and shows only the BaiDu and Google options whose apps MapNavigator reports as installed, or a
 * notice that none are. initView wires the options to click listeners that read those fields, set
 * mapName and hand off to MapNavigator.
 */
package com.dorvolor.im.discover.nearby

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import app.ViewIds
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.map.core.MapApp as MapAppEntity
import app.map.core.MapNavigator
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment

class NearbyMapNavFragment : BaseDialogFragment() {

    /**
     * The map click listeners read these fields directly. They stay at 0.0 and empty until
     * onActivityCreated copies the arguments in, and mapName is set by whichever map option is
     * tapped.
     */
    var latitude = 0.0
    var longitude = 0.0
    var mapName = ""
    var address = ""

    companion object {
        fun newInstance(latitude:Double, longitude:Double, address:String): NearbyMapNavFragment {
            val args = Bundle()
            val fragment = NearbyMapNavFragment()
            args.putDouble("LATITUDE", latitude)
            args.putDouble("LONGITUDE", longitude)
            args.putString("ADDRESS", address)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_nearby_map_nav
    }

    override fun initView() {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvMapBaiDu).setOnClickListener(BaiDuMapClickListener(500, this))
        requireView().findViewById<AppCompatTextView>(ViewIds.tvMapGoogle).setOnClickListener(GoogleMapClickListener(500, this))
        requireView().findViewById<AppCompatTextView>(ViewIds.tvCancel).setOnClickListener(CancelClickListener(500, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            latitude = it.getDouble("LATITUDE")
            longitude = it.getDouble("LONGITUDE")
            address = it.getString("ADDRESS") ?: ""
        }
        // BaiDuMap and GoogleMap are each matched by appId. A matched option shows the app's own
        // display name, and an unmatched one is hidden. tvMapNone shows only when neither matches,
        // for example when the list holds only some other app.
        val mapAppList: List<MapAppEntity> = MapNavigator.instance.getInstalledMapApps(requireContext())
        if (mapAppList.isNotEmpty()) {
            val mapBaiDu = mapAppList.find { it.appId == "BaiDuMap" }
            val tvMapBaiDu = requireView().findViewById<AppCompatTextView>(ViewIds.tvMapBaiDu)
            mapBaiDu?.apply { tvMapBaiDu.text = this.appName;tvMapBaiDu.setVisible() }
            mapBaiDu ?: tvMapBaiDu.setGone()

            val mapGoogle = mapAppList.find { it.appId == "GoogleMap" }
            val tvMapGoogle = requireView().findViewById<AppCompatTextView>(ViewIds.tvMapGoogle)
            mapGoogle?.apply { tvMapGoogle.text = this.appName;tvMapGoogle.setVisible() }
            mapGoogle ?: tvMapGoogle.setGone()

            if (mapBaiDu == null && mapGoogle == null) {
                requireView().findViewById<AppCompatTextView>(ViewIds.tvMapNone).setVisible()
            } else {
                requireView().findViewById<AppCompatTextView>(ViewIds.tvMapNone).setGone()
            }
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvMapBaiDu).setGone()
            requireView().findViewById<AppCompatTextView>(ViewIds.tvMapGoogle).setGone()
            requireView().findViewById<AppCompatTextView>(ViewIds.tvMapNone).setVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
