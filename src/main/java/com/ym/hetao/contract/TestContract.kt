/*
 * Roles for a test list. The view receives the whole list, then single items updated at an index
 * through updateTest. Answers are submitted as one String through a JsonObject callback.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Test
import retrofit2.Callback

interface TestContract {
    interface IView: IBaseContract.IView{
        fun insertTestList(tests: List<Test>)

        fun updateTest(index: Int, test: Test)

        fun itemClickTest(position: Int, test: Test)

        fun submitSuccess()
    }

    interface IModel{
        fun getList(callback: Callback<JsonObject>)

        fun submit(answers: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getList()

        fun submit(answers: String)
    }
}
