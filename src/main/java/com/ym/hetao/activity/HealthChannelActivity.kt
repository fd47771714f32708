/*
 * Shows a health channel screen: a toolbar with a title whose back button acts like the system
 * back key, above one image loaded from a fixed remote address.
 */
package com.ym.hetao.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.squareup.picasso.Picasso
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_health_channel.*

private const val IMAGE_URL = "http://www.app.example/walnut/public/upload/andriod/jkpd.png"

/**
 * 健康频道
 */
class HealthChannelActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_channel)
        toolbar.run {
            setTitle(R.string.health_channel_title)
            setOnBackClickListener(View.OnClickListener {
                onBackPressed()
            })
        }
        // fit() scales the image to the view's measured size, and RGB_565 stores two bytes per
        // pixel instead of four, with no transparency.
        Picasso.get()
                .load(IMAGE_URL)
                .fit()
                .config(Bitmap.Config.RGB_565)
                .into(iv_img)
    }
}
