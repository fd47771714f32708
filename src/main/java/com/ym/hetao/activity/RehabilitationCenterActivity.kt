/*
 * Shows one fixed image from a constant URL under a toolbar whose back button closes the screen.
 */
package com.ym.hetao.activity

import android.graphics.Bitmap
import android.os.Bundle

import com.squareup.picasso.Picasso
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity

import kotlinx.android.synthetic.main.activity_rehabilitation_center.*

private const val IMAGE_URL = "http://app.example/walnut/public/upload/andriod/kfzx.png"

class RehabilitationCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rehabilitation_center)
        toolbar.setTitle(R.string.rehabilitation_center_title)
        toolbar.setOnBackClickListener { onBackPressed() }

        // fit() scales the bitmap to the ImageView's size, and RGB_565 uses two bytes per pixel
        // with no alpha channel.
        Picasso.get().load(IMAGE_URL).fit().config(Bitmap.Config.RGB_565).into(iv_img)

    }
}
