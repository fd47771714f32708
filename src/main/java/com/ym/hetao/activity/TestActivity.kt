/*
 * A quiz screen. The presenter loads the questions into the adapter, which shows them as a
 * four-column grid inside the drawer. Picking a grid cell, or pressing previous or next, leads to
 * updateTest. updateTest rebuilds the radio group for that question and records the question's
 * index in currentPosition, which the buttons and the radio listener read back. On the last
 * question the next button becomes a submit button. Submit joins every stored choice into a
 * comma-separated letter string, sends it through the presenter, and on success opens the report
 * detail screen and closes this one.
 */
package com.ym.hetao.activity

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup

import com.ym.hetao.R
import com.ym.hetao.adapter.TestAdapter
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.Test
import com.ym.hetao.contract.TestContract
import com.ym.hetao.presenter.TestPresenter
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_test.*

private const val SUBJECT_SPAN_COUNT = 4

class TestActivity : BaseActivity(), TestContract.IView {

    /**
     * Both the adapter and the presenter get this activity as their view callback, so they report
     * back through the TestContract.IView overrides below.
     */
    private val adapter = TestAdapter(this)
    private val presenter = TestPresenter(this)
    /**
     * Stays -1 until updateTest shows the first question; after that it always holds the index of
     * the question on screen.
     */
    private var currentPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        toolbar.setTitle(R.string.test_title)

        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        btn_subject.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            if (dl_container.isDrawerOpen(rv_test)) {
                dl_container.closeDrawer(rv_test)
            } else {
                dl_container.openDrawer(rv_test)
            }
        }))

        btn_previous.setOnClickListener(View.OnClickListener {
            clickPrevious(currentPosition)
        })

        btn_next.setOnClickListener(View.OnClickListener {
            clickNext(currentPosition)
        })

        // The decoration below relies on this span count to find the last column.
        rv_test.layoutManager = GridLayoutManager(this, SUBJECT_SPAN_COUNT)
        rv_test.adapter = adapter

        val itemDecorationSize = resources.getDimensionPixelOffset(R.dimen.dimens_test_subject_item_decoration)

        rv_test.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (adapter.itemCount == 0) {
                    return
                }

                val position = parent.getChildAdapterPosition(view)

                // Cells in the last column get only a bottom gap, and every other cell also gets a
                // right gap. With four columns, positions 3 and 7 give 3 % 4 == 3 and 7 % 4 == 3,
                // so they have no right gap.
                if (position % SUBJECT_SPAN_COUNT == SUBJECT_SPAN_COUNT - 1) {
                    outRect.set(0, 0, 0, itemDecorationSize)
                } else {
                    outRect.set(0, 0, itemDecorationSize, itemDecorationSize)
                }
            }
        })

        presenter.getList()
    }

    private fun clickPrevious(position: Int) {
        adapter.updatePrevious(position)
    }

    private fun clickNext(position: Int) {
        // The mode is picked by comparing the button's current label, which updateTest sets, so
        // this check and that label logic must stay in step.
        if (btn_next.text == getString(R.string.test_btn_text_next)) {
            val checkId = adapter.getCheckIdByPosition(position)
            // A check id of 0 means the current question has no choice yet; the user must answer
            // before moving on.
            if (checkId != 0) {
                adapter.updateNext(position)
            } else {
                showToast(R.string.test_please_choose)
            }
        } else {
            val checkId = adapter.getCheckIdByPosition(position)
            if (checkId != 0) {
                val answer = StringBuffer()
                val map = adapter.getAllCheckId()
                // Each stored radio id is turned into a letter plus a comma. Ids other than the
                // four option buttons add nothing.
                map.forEach {
                    val itemCheckId = it.value
                    when (itemCheckId) {
                        R.id.rbn_a -> {
                            answer.append("A")
                            answer.append(",")
                        }
                        R.id.rbn_b -> {
                            answer.append("B")
                            answer.append(",")
                        }
                        R.id.rbn_c -> {
                            answer.append("C")
                            answer.append(",")
                        }
                        R.id.rbn_d -> {
                            answer.append("D")
                            answer.append(",")
                        }
                    }
                }

                // Drops the trailing comma. Choices A then C build "A,C," and this turns it into
                // "A,C".
                answer.deleteCharAt(answer.lastIndex)

                presenter.submit(answer.toString())
            } else {
                showToast(R.string.test_please_choose)
            }
        }
    }

    override fun insertTestList(list: List<Test>) {
        adapter.insertTestList(list)
    }


    override fun itemClickTest(position: Int, test: Test) {
        /**
         * 判断是否选择
         */
        if (position != 0) {
            val previousChecked = adapter.getCheckIdByPosition(position - 1)
            if (previousChecked == 0) {
                showToast(R.string.test_please_choose)
                return
            }
        }

        updateTest(position, test)
    }

    override fun updateTest(position: Int, test: Test) {
        currentPosition = position

        if (!test.getContent().isNullOrBlank()) {
            val spanned = Html.fromHtml(test.getContent())
            tv_subject.text = spanned
        }

        // Child 1 is the radio layout from the previous question, so removing it keeps only one
        // answer group in the container.
        if (ll_container.childCount == 2) {
            ll_container.removeViewAt(1)
        }

        val view = LayoutInflater.from(this).inflate(R.layout.layout_test_radio, null)
        val rg_container = view.findViewById<RadioGroup>(R.id.rg_container)

        // The saved answer is restored before the listener is attached, so this check() call does
        // not write back through updateCheck.
        val checkId = adapter.getCheckIdByPosition(position)
        if (checkId != 0) {
            rg_container.check(checkId)
        }

        rg_container.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Every later change of choice is stored in the adapter under the question now
                // shown.
                adapter.updateCheck(currentPosition, checkedId)
            }
        })

        ll_container.addView(view)


        if (position == 0) {
            btn_previous.isEnabled = false
            btn_next.isEnabled = true
        } else {
            btn_previous.isEnabled = true
            btn_next.isEnabled = true
        }

        // With 10 questions, position 8 gives 9 < 10 and keeps the "next" label. Position 9 gives
        // 10 < 10, which is false, so the label becomes submit.
        if (currentPosition + 1 < adapter.itemCount) {
            btn_next.setText(R.string.test_btn_text_next)
        } else {
            btn_next.setText(R.string.test_btn_text_submit)
        }

        if (dl_container.isDrawerOpen(rv_test)) {
            dl_container.closeDrawer(rv_test)
        }
    }

    override fun submitSuccess() {
        ReportDetailActivity.startTo(this)
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
