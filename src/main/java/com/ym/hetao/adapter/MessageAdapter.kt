/*
 * Lists news items, showing name, title and formatted time. Rows use a touch listener instead of a
 * click listener: press changes the background, release restores it and reports the item, and
 * cancel only restores it. insetNewsList replaces the whole list and treats null as empty, then
 * rebinds every row.
 */
package com.ym.hetao.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ym.hetao.R
import com.ym.hetao.bean.News
import com.ym.hetao.contract.MessageContract
import com.ym.hetao.util.TimeUtils

class MessageAdapter(private val iView: MessageContract.IView) : RecyclerView.Adapter<MessageAdapter.VH>() {
    private val list = ArrayList<News>()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val news = list[position]
        // The name is inserted into the index_news_item_name format string, not shown raw.
        holder.tv_name.text = holder.tv_name.context.resources.getString(R.string.index_news_item_name, news.getName())
        holder.tv_title.text = news.getTitle()
        holder.tv_time.text = TimeUtils.getFullTimestampPHP(news.getAddtime().toLong())

        holder.itemView.setOnTouchListener(View.OnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#dfdfdf"))
                }
                // Release is treated as a tap, so itemClickNews fires here after the background is
                // reset.
                MotionEvent.ACTION_UP -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                    iView.itemClickNews(news)
                }
                // A cancelled gesture, for example when the list takes over a scroll, resets the
                // background without reporting a tap.
                MotionEvent.ACTION_CANCEL -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                }
            }

            // Returning true consumes ACTION_DOWN. Without that the row would not receive the
            // later UP and CANCEL events.
            true
        })
    }

    /**
     * Clears before adding, so passing null empties the list.
     */
    fun insetNewsList(list: List<News>?) {
        this.list.clear()

        if (list != null) {
            this.list.addAll(list)
        }

        notifyDataSetChanged()
    }



    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        val tv_time = itemView.findViewById<TextView>(R.id.tv_time)
    }

}
