/*
 * Shows a group's avatar, name and member count and lets the current user join it. start puts the
 * group id in the intent. onCreate reads that id, looks the group up through GroupManager and
 * attaches a JoinClickListener with a 500 ms interval to the join button. The listener asks the
 * activity's GroupViewModel to add the current user's uid to the group and calls showLoading until
 * the observed result arrives. It then closes the screen on a null or empty result, or shows an
 * error toast otherwise.
 */
package com.dorvolor.im.chat.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.wildfirechat.model.GroupInfo
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.group.GroupManager
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultAvatarIfNeed
import app.utils.ToastHelper

class JoinGroupActivity : BaseActivity() {
    companion object {
        fun start(context: Context, groupId: String, groupName: String?, groupAvatar: String?) {
            val i = Intent(context, JoinGroupActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as an
            // application context, without the launch failing.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.putExtra("groupId", groupId)
            i.putExtra("groupName", groupName)
            i.putExtra("groupAvatar", groupAvatar)
            ContextCompat.startActivity(context, i, null)
        }
    }
    // Ignores clicks that follow the previous one within intervalMillis; 0 disables the check.
    class JoinClickListener(
        private val intervalMillis: Long,
        private val activity: JoinGroupActivity,
        private val groupId: String
    ) : View.OnClickListener {
        /**
         * Holds the elapsedRealtime of the last accepted click; starting at 0 lets the first click
         * through, since elapsedRealtime is normally far above any interval.
         */
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if(intervalMillis == 0L){
                activity.showLoading()
                // Each accepted click registers a new observer on the returned result, so repeated
                // clicks can each produce their own finish or toast.
                activity.viewModel.joinGroup(groupId ,listOf(UserDataManager.instance.uid)).observe(activity, Observer {
                    activity.hideLoading()
                    // A null or empty result is treated as success; any non-empty value counts as
                    // an error.
                    if(it.isNullOrEmpty()){
                        activity.finish()
                    }else{
                        ToastHelper.instance.showToastText(activity.getString(R.string.string_join_group_error))
                    }
                })
            }else{
                // With intervalMillis 500, a click 300 ms after the last accepted one gives 300 <
                // 500 and is dropped, while one 600 ms after it proceeds.
                if(SystemClock.elapsedRealtime() - lastClickTime < intervalMillis){
                    return
                }
                activity.showLoading()
                activity.viewModel.joinGroup(groupId , listOf(UserDataManager.instance.uid)).observe(activity, Observer {
                    activity.hideLoading()
                    if(it.isNullOrEmpty()){
                        activity.finish()
                    }else{
                        ToastHelper.instance.showToastText(activity.getString(R.string.string_join_group_error))
                    }
                })
                // The timestamp is taken after the request is started, so the interval counts from
                // the end of the accepted click.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }

    /**
     * Created lazily and scoped to this activity; it is public so JoinClickListener can reach it.
     */
    val viewModel: GroupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_group_layout)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.initToolbar(
            title = "",
            iconTint = R.color.text_color_of_transfer_input
        )

        toolbar.setNavigationOnClickListener {
            finish()
        }
        // 加群 界面
        val groupId = intent.getStringExtra("groupId")!!
        // The group id read just above uses !!, so a launch without the "groupId" extra throws
        // here. The group info may come back null, and every field below handles that.
        val groupInfo: GroupInfo? = GroupManager.getGroupInfo(groupId,true)
        val portrait =groupInfo?.portrait
        val name = groupInfo?.name
        // The member count falls back to 0 when no group info was found.
        findViewById<AppCompatTextView>(R.id.groupMemberCountTv).text = kotlin.String.format(
            getString(R.string.string_join_group_member_count),
            groupInfo?.memberCount?:0
        )
        findViewById<AppCompatImageView>(R.id.groupAvatarImg).loadDefaultAvatarIfNeed(portrait, name)
        findViewById<AppCompatTextView>(R.id.groupNameTv).text =name
        val mJoinBtn = findViewById<MaterialButton>(R.id.joinBtn)
        // 500 ms blocks double taps from sending a second join request while the first is pending.
        mJoinBtn.setOnClickListener(JoinClickListener(500, this, groupId))
    }
}
