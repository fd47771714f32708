/*
 * Splits a question-and-answer screen into view, model and presenter roles: the model fetches
 * questions and submits one answers String through Retrofit JsonObject callbacks, and the view
 * receives a parsed Edit.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Edit
import retrofit2.Callback

interface EditContract {
    interface IView: IBaseContract.IView{
        fun insertDataToView(edit: Edit)

        fun itemAnswerClickCheck(questionIndex: Int, answerIndex: Int)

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
