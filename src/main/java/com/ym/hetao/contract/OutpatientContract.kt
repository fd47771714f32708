package com.ym.hetao.contract

import com.google.gson.JsonObject as JsonResponse
import com.ym.hetao.bean.Diagnosis
import retrofit2.Callback

interface OutpatientContract {
    /**
     * Does not extend IBaseContract.IView, so this view has no showToast.
     */
    interface IView{
        fun insertDataToView(diagnosis: Diagnosis?)
    }

    interface IModel{
        fun getDiagnosis(callback: Callback<JsonResponse>)

        /**
         * Takes id and type in the same order as NewDetailContract.getNewDetail.
         */
        fun getNewestDiagnosis(id: String, type: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        fun getDiagnosis()

        fun getNewestDiagnosis(id: String, type: String)
    }
}
