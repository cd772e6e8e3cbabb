/*
 * Shows the split bill details screen from its layout. start packs the id, senderName and position
 * (-1 by default) into the intent and launches it for a result.
 */
package com.dorvolor.im.mine.receive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class SplitBillDetailsActivity : BaseActivity(){

    companion object {

        /**
         * The request code the caller receives back in its result callback, which it uses to tell
         * this screen's result apart.
         */
        const val REQUEST_CODE_SPLIT_BILL = 3001

        fun start(context: Activity, id: String?, position: Int = -1, senderName: String? = null) {
            val intent = Intent(context, SplitBillDetailsActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("senderName", senderName)
            intent.putExtra("position", position)
            ActivityCompat.startActivityForResult(context, intent, REQUEST_CODE_SPLIT_BILL, null)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_split_bill_details_layout)
    }

}
