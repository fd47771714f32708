/*
 * Shows a toolbar with back navigation and loads a single fixed remote image into iv_img with
 * Picasso.
 */
package com.ym.hetao.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import com.squareup.picasso.Picasso
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_testing_facility.*

private const val IMAGE_URL = "http://www.imagehost.example/walnut/public/upload/andriod/jcjg.png"

class TestingFacilityActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testing_facility)


        toolbar.setTitle(R.string.testing_facility_title)

        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })


        // fit() resizes the image to the measured size of iv_img, so loading waits until layout.
        // RGB_565 uses two bytes per pixel and has no alpha.
        Picasso.get()
                .load(IMAGE_URL)
                .fit()
                .config(Bitmap.Config.RGB_565)
                .into(iv_img)

    }
}
