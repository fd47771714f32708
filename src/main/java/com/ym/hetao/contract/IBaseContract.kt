/*
 * Base view role: every view that extends it must show a toast from either a message id or text.
 */
package com.ym.hetao.contract

interface IBaseContract {
    interface IView{
        fun showToast(messageId: Int)

        fun showToast(message: CharSequence)
    }

    interface IModel{

    }

    interface IPresenter{

    }
}
