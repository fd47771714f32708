package com.ym.hetao.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ym.hetao.R
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.NewDetailActivity
import com.ym.hetao.adapter.MessageAdapter
import com.ym.hetao.base.BaseFragment
import com.ym.hetao.bean.Message
import com.ym.hetao.bean.News
import com.ym.hetao.contract.MessageContract
import com.ym.hetao.presenter.MessagePresenter

import kotlinx.android.synthetic.main.fragment_message.*

/**
 * Messages tab: the user's news list from User/User_news, and the unread count on the badge of
 * MainActivity's bottom navigation.
 */
class MessageFragment : BaseFragment(), MessageContract.IView {

    private val presenter = MessagePresenter(this)
    private val messageAdapter = MessageAdapter(this)

    /**
     * Reloads each time the tab is shown again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            presenter.getUserNews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.setTitle(R.string.message_title)
        // This toolbar shows no back action.
        toolbar.setDisplayBackEnabled(false)

        val divider = DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.l_message_unread_item_decoration)!!)
        rv_message.addItemDecoration(divider)
        rv_message.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        rv_message.adapter = messageAdapter
    }

    /**
     * Runs on the first show and whenever MainActivity comes back, e.g. from a news detail, so the
     * badge follows the unread count even while another tab is selected.
     */
    override fun onResume() {
        super.onResume()
        presenter.getUserNews()
    }

    override fun insertData(message: Message) {
        // A reply that lands after the fragment has left MainActivity is dropped.
        val mainActivity = activity as? MainActivity ?: return

        messageAdapter.insetNewsList(message.msg)

        // The badge shows the unread count and hides when nothing is unread.
        val badgeView = mainActivity.getMsgBadgeView()
        if (message.count > 0) {
            badgeView.text = message.count.toString()
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }
    }

    override fun itemClickNews(news: News) {
        NewDetailActivity.startTo(activity!!, news.name, news.id)
    }
}
