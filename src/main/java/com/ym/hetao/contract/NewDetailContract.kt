/*
 * Roles for a news detail screen fetched by id and name. Its view does not extend
 * IBaseContract.IView.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.NewDetail
import retrofit2.Callback

class NewDetailContract {
    interface IView{
        fun insertDataToView(detail: NewDetail)
    }

    interface IModel{
        fun getNewDetail(id: String, name: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getNewDetail(id: String, name: String)
    }
}
