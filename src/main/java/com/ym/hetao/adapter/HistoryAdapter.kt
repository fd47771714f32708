/*
 * Lists report history entries, showing type, formatted add time and result for each. The nullable
 * view callback sets the mode for the whole adapter. With no callback, rows are read-only: the
 * check link is hidden and the result may wrap across lines. With a callback, the link is shown
 * and opens the detail for that entry. insertData replaces the contents and treats a null list as
 * empty.
 */
package com.ym.hetao.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ym.hetao.R
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.MyContract
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.TimeUtils

class HistoryAdapter(private val iView: MyContract.IView?) : RecyclerView.Adapter<HistoryAdapter.VH>() {


    private val list = ArrayList<Report.HistoryBean>()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_history, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val history = list[position]

        holder.tv_history_type.text = history.getType()
        // addtime is converted with toLong() and then formatted by TimeUtils.getFullTimestampPHP.
        holder.tv_history_time.text = TimeUtils.getFullTimestampPHP(history.getAddtime().toLong())
        holder.tv_history_result.text = history.getResult()

        // iView is a val, so every row of one adapter takes the same branch and recycled holders
        // never mix the two modes.
        if (iView == null) {
            holder.tv_history_check.visibility = View.GONE
            holder.tv_history_result.setSingleLine(false)
        } else {
            holder.tv_history_check.visibility = View.VISIBLE
            holder.tv_history_check.setOnClickListener(PreventClicksProxy(View.OnClickListener {
                iView.clickToReportDetail(history)
            }))
        }

    }

    /**
     * Always clears first, so a null list leaves the history empty rather than keeping old rows.
     */
    fun insertData(list: List<Report.HistoryBean>?) {
        this.list.clear()

        if (list != null) {
            this.list.addAll(list)
        }

        notifyDataSetChanged()
    }




    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ll_history_content = itemView.findViewById<LinearLayout>(R.id.ll_history_content)
        val tv_history_type = itemView.findViewById<TextView>(R.id.tv_history_type)
        val tv_history_time = itemView.findViewById<TextView>(R.id.tv_history_time)
        val tv_history_result = itemView.findViewById<TextView>(R.id.tv_history_result)
        val tv_history_check = itemView.findViewById<TextView>(R.id.tv_history_check)
    }
}
