package com.ym.hetao.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ym.hetao.R
import com.ym.hetao.adapter.EditSubjectCheckAdapter
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.Edit
import com.ym.hetao.bean.Subject
import com.ym.hetao.contract.EditContract
import com.ym.hetao.presenter.EditPresenter
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_edit.*

private const val STATUS_POSITION = 0
private const val WORK_POSITION = 1
private const val HISTROY_POSITION = 2
private const val LIFE_POSITION = 3
private const val DISEASE_POSITION = 4
private const val ANSWER_SPAN_COUNT = 2

/**
 * Health-information form: the five groups of Editinfo/_List, each with its options as check
 * boxes, sent to Editinfo/Submit as the ids of the checked options.
 */
class EditActivity : BaseActivity(), EditContract.IView {

    private val presenter = EditPresenter(this)

    /**
     * One Subject and one adapter per group, both indexed by the group's position, which is also
     * the subjectPosition of its answers.
     */
    private val subjects = ArrayList<Subject>()
    private val adapters = ArrayList<EditSubjectCheckAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        toolbar.setTitle(R.string.edit_title)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        btn_submit.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            submit()
        }))

        presenter.getList()
    }

    override fun insertDataToView(edit: Edit) {
        subjects.clear()
        adapters.clear()
        ll_container.removeAllViews()

        // The groups in their positions STATUS_POSITION .. DISEASE_POSITION: status, work,
        // history, life, disease.
        val groups = listOf(
                R.string.edit_group_status to edit.status,
                R.string.edit_group_work to edit.work,
                R.string.edit_group_history to edit.history,
                R.string.edit_group_life to edit.life,
                R.string.edit_group_disease to edit.disease)

        groups.forEachIndexed { subjectPosition, (titleId, list) ->
            addSubject(subjectPosition, getString(titleId), list)
        }
    }

    /**
     * Turns one group of the reply into a Subject whose answers are its options, all unchecked,
     * and adds its view to the form. A missing group shows its title with no options.
     */
    private fun addSubject(subjectPosition: Int, title: String, list: List<Edit.Subject>?) {
        val answers = ArrayList<Subject.Answer>()
        list?.forEachIndexed { position, item ->
            answers.add(Subject.Answer().apply {
                id = item.id
                letter = item.content
                check = false
                this.subjectPosition = subjectPosition
                this.position = position
            })
        }

        val subject = Subject()
        subject.title = title
        subject.answers = answers
        subjects.add(subject)

        val view = LayoutInflater.from(this).inflate(R.layout.layout_edit_group, ll_container, false)
        view.findViewById<TextView>(R.id.tv_group_title)!!.text = title

        val answerAdapter = EditSubjectCheckAdapter(this)
        view.findViewById<RecyclerView>(R.id.rv_answer)!!.apply {
            layoutManager = GridLayoutManager(this@EditActivity, ANSWER_SPAN_COUNT)
            // The page scrolls as a whole, so the option lists do not scroll on their own.
            isNestedScrollingEnabled = false
            adapter = answerAdapter
        }
        answerAdapter.updateCheck(answers)
        adapters.add(answerAdapter)

        ll_container.addView(view)
    }

    /**
     * A tap toggles the option and rebinds its group, since the boxes show only Answer.getCheck().
     */
    override fun itemAnswerClickCheck(questionIndex: Int, answerIndex: Int) {
        val answers = subjects[questionIndex].answers
        val answer = answers[answerIndex]
        answer.check = !answer.check
        adapters[questionIndex].updateCheck(answers)
    }

    /**
     * Sends the ids of all checked options, group by group, joined by commas, e.g. "2,5,11". With
     * nothing checked the form is not sent.
     */
    private fun submit() {
        val ids = ArrayList<Int>()
        subjects.forEach { subject ->
            subject.answers.forEach { answer ->
                if (answer.check) {
                    ids.add(answer.id)
                }
            }
        }

        if (ids.isEmpty()) {
            showToast(R.string.test_please_choose)
            return
        }

        presenter.submit(ids.joinToString(","))
    }

    /**
     * The presenter has already shown the reply's msg. The new result opens as the newest report,
     * as after the self-test.
     */
    override fun submitSuccess() {
        ReportDetailActivity.startTo(this)
        finish()
    }
}
