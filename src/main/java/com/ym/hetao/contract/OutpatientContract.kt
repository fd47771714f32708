/*
 * Roles for a diagnosis screen with a plain fetch and a location-based fetch that takes longitude
 * and latitude as Strings. The view accepts a nullable Diagnosis, so an implementation must handle
 * null.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Diagnosis
import retrofit2.Callback

interface OutpatientContract {
    interface IView{
        fun insertDataToView(diagnosis: Diagnosis?)
    }

    interface IModel{
        fun getDiagnosis(callback: Callback<JsonObject>)

        fun getNewestDiagnosis(longitude: String, latitude: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getDiagnosis()

        fun getNewestDiagnosis(longitude: String, latitude: String)
    }
}
