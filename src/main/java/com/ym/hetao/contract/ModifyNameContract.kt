/*
 * Roles for renaming. The presenter's submitUpdate takes no argument, the view exposes getName,
 * and the model receives the name explicitly.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import retrofit2.Callback

class ModifyNameContract {
    interface IView: IBaseContract.IView{
        fun getName(): String

        fun modifySuccess()
    }

    interface IModel{
        fun submitUpdate(name: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun submitUpdate()
    }
}
