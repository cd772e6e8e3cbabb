/*
 * A compound view showing a person's avatar, name, gender icon and distance text from a
 * PeopleEntity. init reads the name and description text sizes and colours from styled attributes,
 * with sp_16, sp_14 and text_223253 as defaults. onFinishInflate applies those values to the
 * inflated text views. setShakeUser only overwrites view contents, so calling it again just shows
 * the new person.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.lib.module.MomentStyleable
import app.ViewIds
import app.ui.ext.loadAvatar
import app.ui.ext.loadGender
import app.utils.Resources2
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.im.R

/**
 * 用户头像、名称、性别与描述
 */
class UserHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Sizes hold pixel values from getDimension, which is why they are applied with
     * COMPLEX_UNIT_PX.
     */
    private var nameTextSize = 0.0f
    private var nameTextColor = 0
    private var descriptionTextSize = 0.0f
    private var descriptionTextColor = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_user_header_view, this, true)
        // Attributes are read by position in MomentStyleable.UserHeaderView. Index 2 is read for
        // both the name colour and the description colour.
        val typedArray =
            context.obtainStyledAttributes(attrs, MomentStyleable.UserHeaderView, defStyleAttr, 0)
        try {
            nameTextSize = typedArray.getDimension(
                3,
                resources.getDimension(
                    R.dimen.sp_16
                )
            )
            nameTextColor = typedArray.getColor(
                2,
                ContextCompat.getColor(context, R.color.text_223253)
            )
            descriptionTextSize = typedArray.getDimension(
                1,
                resources.getDimension(
                    R.dimen.sp_14
                )
            )
            descriptionTextColor = typedArray.getColor(
                2,
                ContextCompat.getColor(context, R.color.text_223253)
            )
        } finally {
            // Recycled in finally, so the array is released even if one of the reads throws.
            typedArray.recycle()
        }


    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(ViewIds.userName).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, nameTextSize
        )
        findViewById<AppCompatTextView>(ViewIds.userName).setTextColor(nameTextColor)
        findViewById<AppCompatTextView>(ViewIds.userDescription).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, descriptionTextSize
        )
        findViewById<AppCompatTextView>(ViewIds.userDescription).setTextColor(descriptionTextColor)
    }

    fun setShakeUser(people: PeopleEntity) {
        findViewById<AppCompatImageView>(ViewIds.userAvatar).loadAvatar(
            people.avatar ?: Resources2.sampleImageUrls[0]
        )
        findViewById<AppCompatTextView>(ViewIds.userName).text = people.name
        findViewById<AppCompatImageView>(ViewIds.userGender).loadGender(people.gender)
        // The description line shows the person's distance text.
        findViewById<AppCompatTextView>(ViewIds.userDescription).text = people.getDistanceText()
    }
}
