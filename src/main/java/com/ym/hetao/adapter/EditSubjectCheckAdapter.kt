/*
 * Shows the answer options of one subject as checkboxes, each labelled with its letter. The
 * checked state comes only from the Answer data, and updateCheck replaces the whole list at once.
 * A tap on a row does not toggle anything here: it passes the answer's subject position and its
 * own position to the view, which decides what to change.
 */
package com.ym.hetao.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.ym.hetao.R
import com.ym.hetao.bean.Subject
import com.ym.hetao.contract.EditContract

class EditSubjectCheckAdapter(private val iView: EditContract.IView) : RecyclerView.Adapter<EditSubjectCheckAdapter.VH>() {

    private val answerList = ArrayList<Subject.Answer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.layout_edit_subject_radiobutton, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int {
        return answerList.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val answer = answerList[position]
        holder.cb_check.text = answer.getLetter()
        holder.cb_check.isChecked = answer.getCheck()
        // The click listener is on the whole row, not on the checkbox. The data sets the box's
        // state on every bind.
        holder.itemView.setOnClickListener(View.OnClickListener {
            iView.itemAnswerClickCheck(answer.getSubjectPosition(), answer.getPosition())
        })
    }



    /**
     * The list is cleared and refilled, then every row is rebound, so the caller passes the full
     * current option list each time.
     */
    fun updateCheck(answers: List<Subject.Answer>) {
        answerList.clear()
        answerList.addAll(answers)
        notifyDataSetChanged()
    }


    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cb_check = itemView.findViewById<CheckBox>(R.id.cb_check)
    }

}
