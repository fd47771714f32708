package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.google.gson.b.a
import com.ym.hetao.bean.Test
import com.ym.hetao.contract.TestContract
import com.ym.hetao.model.TestModel
import com.ym.hetao.util.GsonUtils
import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class TestPresenter(private val iView: TestContract.IView) : TestContract.IPresenter {
    private val model = TestModel()

    /**
     * A failure only prints the stack trace; the view is not told.
     */
    override fun getList() {
        model.getList(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    f.a(it.toString())
                    val gson = GsonUtils.getGson()
                    // The "msg" field carries the list. The anonymous subclass keeps List<Test>
                    // available at runtime, so .type gives the full element type.
                    val list = gson.a<List<Test>>(it.a("msg").l(), object: a<List<Test>>() {}.type)
                    iView.insertTestList(list)
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun submit(answer: String) {
        model.submit(answer, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    f.a(it.toString())

                    // The toast shows for any non-null c(); submitSuccess runs only when "code" is
                    // exactly 0.
                    iView.showToast(it.a("msg").b())
                    if (it.a("code").e() == 0) {
                        iView.submitSuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

}
