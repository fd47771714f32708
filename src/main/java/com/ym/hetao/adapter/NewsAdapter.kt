/*
 * Shows news rows in a RecyclerView, each with a formatted name, a title and a time, and passes a
 * tapped row to the IndexContract view. insetNewsList replaces the whole list and redraws.
 * onBindViewHolder reads from that list and adds a touch listener that shades the row while it is
 * pressed and reports the item when the finger lifts.
 */
package com.ym.hetao.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.ym.hetao.R
import com.ym.hetao.bean.News
import com.ym.hetao.contract.IndexContract
import com.ym.hetao.util.TimeUtils
import kotlinx.android.synthetic.main.item_news.view.*

class NewsAdapter(private val iView: IndexContract.IView) : RecyclerView.Adapter<NewsAdapter.VH>() {

    // Private, so only insetNewsList changes it, and item counts and binding read the same
    // contents.
    private val news = ArrayList<News>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)

        return VH(view)
    }

    override fun getItemCount() = news.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = news[position]

        holder.tv_name.text  = holder.tv_name.context.resources.getString(R.string.index_news_item_name, item.name)
        holder.tv_title.text = item.title
        // addtime is turned into a Long before TimeUtils formats it.
        holder.tv_time .text = TimeUtils.getFullTimestampPHP(item.addtime.toLong())

        // Returning true consumes every event, so no click listener is needed. ACTION_UP restores
        // white and reports the item, while ACTION_CANCEL only restores white, so a cancelled
        // press reports nothing.
        holder.itemView.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> holder.itemView.setBackgroundColor(Color.parseColor("#dfdfdf"))
                MotionEvent.ACTION_UP -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))

                    iView.itemClickNews(item)
                }
                MotionEvent.ACTION_CANCEL -> holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
            true
        }
    }

    fun insetNewsList(list: List<News>?) {
        news.clear()
        if (list != null) {
            news.addAll(list)
        }
        notifyDataSetChanged()
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.tv_name
        val tv_title = itemView.tv_title
        val tv_time = itemView.tv_time
    }
}
