/*
 * Lists Report.UserBean entries as content and answer pairs, adding a colon after each content
 * label. insertData replaces the whole list and redraws, and rows have no click handling.
 */
package com.ym.hetao.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ym.hetao.R
import com.ym.hetao.bean.Report
import kotlinx.android.synthetic.main.item_report_user.view.*

class UserAdapter : RecyclerView.Adapter<UserAdapter.VH>() {

    private val list = ArrayList<Report.UserBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_user, parent, false)

        return VH(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = list[position]
        holder.tv_content.text = bean.content + ":"
        holder.tv_answer.text = bean.answer
    }

    // Null leaves the list empty instead of failing.
    fun insertData(list: List<Report.UserBean>?) {
        this.list.clear()
        if (list != null) {
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_content = itemView.tv_content
        val tv_answer  = itemView.tv_answer
    }
}
