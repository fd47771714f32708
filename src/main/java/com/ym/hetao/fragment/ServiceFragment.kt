/*
 * Shows the service menu screen: a toolbar with the service title and no back button, and four
 * image tiles that each start one activity. It loads no data and keeps no state. Every tile builds
 * an explicit Intent for its activity class from the host activity.
 */
package com.ym.hetao.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ym.hetao.R
import com.ym.hetao.activity.HealthChannelActivity
import com.ym.hetao.activity.OutpatientActivity
import com.ym.hetao.activity.RehabilitationCenterActivity
import com.ym.hetao.activity.TestingFacilityActivity
import com.ym.hetao.base.BaseFragment
import com.ym.hetao.util.PreventClicksProxy

import kotlinx.android.synthetic.main.fragment_service.*

class ServiceFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.setTitle(R.string.service_title)
        toolbar.setDisplayBackEnabled(false)

        // Each listener is wrapped in PreventClicksProxy and needs the fragment to be attached,
        // because activity!! throws if the fragment has no host when the tap is handled.
        iv_testing_facility.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            startActivity(Intent().setClass(activity!!, TestingFacilityActivity::class.java))
        }))

        iv_outpatient.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            startActivity(Intent().setClass(activity!!, OutpatientActivity::class.java))
        }))

        iv_rehabilitation_center.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            startActivity(Intent().setClass(activity!!, RehabilitationCenterActivity::class.java))
        }))

        iv_health_channel.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            startActivity(Intent().setClass(activity!!, HealthChannelActivity::class.java))
        }))
    }
}
