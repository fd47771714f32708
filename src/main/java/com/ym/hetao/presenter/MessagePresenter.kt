package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.Message
import com.ym.hetao.contract.MessageContract
import com.ym.hetao.model.MessageModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class MessagePresenter(private val iView: MessageContract.IView) : MessageContract.IPresenter {
    private val model: MessageModel

    init {
        this.model = MessageModel()
    }

    /**
     * Takes no input. On code 0 the whole response object is mapped into a Message through
     * GsonUtils.gson and passed to insertData. Other codes and failures leave the view untouched.
     */
    override fun getUserNews() {
        model.getUserNews(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    if (response.c()!!.a("code").e() == 0) {
                        val message = GsonUtils.gson.a(response.c(), Message::class.java)
                        iView.insertData(message)
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
