/*
 * Holds a list of test questions and shows each one as a checkable row labelled with its id. It
 * also tracks, by position, whether an answer was chosen and which option id it was.
 * insertTestList resets all three collections and selects question 0 through the view callback.
 * Row taps, updateNext and updatePrevious report a position and its question in the same way.
 * updateCheck records an answer and redraws, and getCheckIdByPosition and getAllCheckId read the
 * answers back.
 */
package com.ym.hetao.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ym.hetao.R
import com.ym.hetao.bean.Test
import com.ym.hetao.contract.TestContract
import kotlinx.android.synthetic.main.item_test_subject.view.*

class TestAdapter(private val iView: TestContract.IView) : RecyclerView.Adapter<TestAdapter.VH>() {

    private val testList     = ArrayList<Test>()
    private val testCheckMap = LinkedHashMap<Int, Boolean>() // 是否已选
    private val tesCheckIdMap = LinkedHashMap<Int, Int>() // 当前被选中的id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_subject, parent, false)

        return VH(view)
    }

    override fun getItemCount() = testList.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.cb_subject.text = testList[position].id
        // insertTestList puts a false entry for every index, so the !! holds for any position in
        // testList.
        holder.cb_subject.isChecked = testCheckMap[position]!!
        holder.itemView.setOnClickListener({
            iView.itemClickTest(position, testList[position])
        })
    }

    fun insertTestList(list:List<Test>?) {
        testList.clear()
        testCheckMap.clear()
        tesCheckIdMap.clear()
        if (list != null && !list.isEmpty()) {
            testList.addAll(list)
            val size = list.size
            for (i in 0 until size) {
                testCheckMap.put(i, false)
            }
            iView.itemClickTest(0, list[0])
        }
        notifyDataSetChanged()
    }

    // 下一题
    fun updateNext(position: Int) {
        val next = position + 1
        // Callers must keep next inside the list: position 3 of five questions gives 4, the last
        // valid index.
        iView.itemClickTest(next, testList[next])
    }

    // 上一题
    fun updatePrevious(position: Int) {
        val previous = position - 1
        // position must be at least 1, so that previous is not below 0.
        iView.itemClickTest(previous, testList[previous])
    }

    // 更新是否已选状态
    fun updateCheck(position: Int, checkId: Int) {
        testCheckMap.put(position, true)
        tesCheckIdMap.put(position, checkId)
        notifyDataSetChanged()
    }

    // 根据position判断当前测试题选中的什么选项
    fun getCheckIdByPosition(position: Int): Int {
        // A position with no recorded answer gives 0.
        return tesCheckIdMap[position] ?: 0
    }

    // Returns the live map itself, ordered by when each position was first answered, so later
    // updates show up in it.
    fun getAllCheckId(): Map<Int, Int> = tesCheckIdMap

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cb_subject = itemView.cb_subject
    }
}
