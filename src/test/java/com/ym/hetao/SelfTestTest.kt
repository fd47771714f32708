/*
 * Drives the self-test and the health form as a user would, then asks the server what it stored.
 * The self-test helpers all work on one TestActivity: openTest waits for the five questions,
 * choose taps an option, and next taps the forward button. pick goes through the drawer's grid,
 * and settle moves the drawer by hand. Scores are read back from the User/User_result reply, whose
 * newest report holds the score and style, so every test signs in first.
 */
package com.ym.hetao

import android.os.Looper.getMainLooper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import com.google.gson.JsonObject
import com.ym.hetao.activity.EditActivity
import com.ym.hetao.activity.ReportDetailActivity
import com.ym.hetao.activity.TestActivity
import kotlinx.android.synthetic.main.activity_edit.btn_submit
import kotlinx.android.synthetic.main.activity_test.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 15 (self-test) and 16 (health-information form), with the rules of the self-test's answers. */
@RunWith(RobolectricTestRunner::class)
class SelfTestTest {

    /**
     * Posts User/User_result through the app's API and returns its newest report object.
     */
    private fun newestReport(): JsonObject =
            api().doPost("User", "User_result").execute().body()!!.getAsJsonObject("newest")

    private fun openTest(): TestActivity {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // The grid gets one row per question, so five rows mean the questions have loaded.
        waitFor { activity.rv_test.adapter!!.itemCount.takeIf { it == 5 } }
        return activity
    }

    private fun TestActivity.choose(option: Int) {
        // Clicking the radio button, rather than setting it checked, runs the screen's own
        // listeners.
        findViewById<RadioButton>(option).performClick()
    }

    private fun TestActivity.next() {
        btn_next.performClick()
        // Idling lets work posted by the button run before the next check.
        shadowOf(getMainLooper()).idle()
    }

    /** Plays the drawer's animation frames: nothing draws under Robolectric to run its scroller. */
    private fun TestActivity.settle() = repeat(40) {
        // Forty steps of 20 ms give the drawer 800 ms of clock, with a computeScroll call after
        // each step to move it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        dl_container.computeScroll()
    }

    /** The grid drawer: opens it with its button and taps the subject at [position]. */
    private fun TestActivity.pick(position: Int) {
        btn_subject.performClick()
        settle()
        // Fails early if the button did not open the drawer.
        assertTrue(dl_container.isDrawerOpen(rv_test))
        rv_test.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    /**
     * Answers A, C, B and D go to questions 1 to 4; on question 5 the forward button turns into
     * submit.
     */
    @Test
    fun selfTestSendsTheAnswersAndOpensTheNewReport() {
        signedInUser()
        val activity = openTest()
        assertTrue(activity.tv_subject.text.startsWith("1. "))
        listOf(R.id.rbn_a, R.id.rbn_c, R.id.rbn_b, R.id.rbn_d).forEach {
            activity.choose(it)
            activity.next()
        }
        assertTrue(activity.tv_subject.text.startsWith("5. "))
        assertEquals("提交", activity.btn_next.text.toString())
        activity.choose(R.id.rbn_a)
        activity.next()

        // Submitting starts the detail with type_new, shows the success toast and finishes the
        // test screen.
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(ReportDetailActivity::class.java.name, next.component!!.className)
        assertEquals("type_new", next.getStringExtra("type_key"))
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // A, C, B, D, A score 0 + 2 + 1 + 3 + 0.
        val report = newestReport()
        assertEquals("6分", report.get("branch").asString)
        assertEquals("开始测试", report.get("style").asString)
    }

    @Test
    fun answersNeedAChoiceAndKeepTheQuestionOrder() {
        signedInUser()
        val activity = openTest()
        // On the first question the back button is disabled.
        assertFalse(activity.btn_previous.isEnabled)

        // Going forward without a choice shows the toast and stays on question 1.
        activity.next()
        assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.tv_subject.text.startsWith("1. "))

        activity.choose(R.id.rbn_b)
        activity.next()
        // The grid opens a subject only when the one before it has an answer.
        ShadowToast.reset()
        // Position 3 is question 4; question 3 has no answer yet, so the jump is refused and
        // question 2 stays shown.
        activity.pick(3)
        assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.tv_subject.text.startsWith("2. "))
        // The refused pick left the drawer open, and the button tap closes it.
        activity.btn_subject.performClick()
        activity.settle()
        assertFalse(activity.dl_container.isDrawerOpen(activity.rv_test))
        activity.choose(R.id.rbn_a)
        activity.next()
        // Question 3 gets an answer without going forward, and the grid is used from there.
        activity.choose(R.id.rbn_a)

        // Back to the first question: its choice is shown again and can be changed.
        activity.pick(0)
        assertFalse(activity.dl_container.isDrawerOpen(activity.rv_test))
        // Picking question 1 closes the drawer and shows that question again.
        assertTrue(activity.tv_subject.text.startsWith("1. "))
        assertTrue(activity.findViewById<RadioButton>(R.id.rbn_b).isChecked)
        activity.choose(R.id.rbn_d)
        activity.next()
        // Going forward and back again shows the changed choice, D, kept.
        activity.btn_previous.performClick()
        assertTrue(activity.findViewById<RadioButton>(R.id.rbn_d).isChecked)
        // The grid marks the answered subjects.
        fun answered(position: Int) = activity.rv_test.findViewHolderForAdapterPosition(position)!!
                .itemView.findViewById<CheckBox>(R.id.cb_subject).isChecked
        // Questions 1 to 3 have answers; 4 and 5 do not.
        assertEquals(listOf(true, true, true, false, false), (0..4).map(::answered))

        // With question 3 answered, question 4 can now be picked.
        activity.pick(3)
        activity.choose(R.id.rbn_c)
        activity.next()
        // The last question without a choice is not sent.
        ShadowToast.reset()
        activity.next()
        assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.choose(R.id.rbn_b)
        activity.next()
        // The detail starting means the submit reply has come back.
        waitFor { shadowOf(activity).nextStartedActivity }
        // The answer is D, A, A, C, B in question order: 3 + 0 + 0 + 2 + 1.
        assertEquals("6分", newestReport().get("branch").asString)
    }

    @Test
    fun healthFormSendsTheCheckedOptions() {
        signedInUser()
        // The form adds one group per question, so five children mean it has loaded.
        val activity = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        val groups = activity.findViewById<ViewGroup>(R.id.ll_container)
        waitFor { groups.childCount.takeIf { it == 5 } }
        // Idling lets each group's answer list bind its rows.
        shadowOf(getMainLooper()).idle()
        fun option(group: Int, position: Int): View {
            val list = groups.getChildAt(group).findViewById<RecyclerView>(R.id.rv_answer)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals("睡眠质量差", option(0, 1).findViewById<CheckBox>(R.id.cb_check).text.toString())

        // Submitting with nothing checked is refused with the toast.
        activity.btn_submit.performClick()
        assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast())

        fun tap(group: Int, position: Int) {
            option(group, position).performClick()
            shadowOf(getMainLooper()).idle()
        }
        // Group 1's row 0 is tapped twice, which checks it and then clears it, so three options
        // stay checked: group 0 row 1, group 2 row 0 and group 3 row 2.
        tap(0, 1)
        tap(1, 0)
        tap(1, 0)
        tap(2, 0)
        tap(3, 2)
        assertTrue(option(0, 1).findViewById<CheckBox>(R.id.cb_check).isChecked)
        assertFalse(option(1, 0).findViewById<CheckBox>(R.id.cb_check).isChecked)
        // The clock moves on a second before the real submit tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.btn_submit.performClick()

        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(ReportDetailActivity::class.java.name, next.component!!.className)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Options 2, 8 and 15 score 2 + 2 + 1.
        val reply = api().doPost("User", "User_result").execute().body()!!
        assertEquals("5分", reply.getAsJsonObject("newest").get("branch").asString)
        assertEquals("编辑信息", reply.getAsJsonObject("newest").get("style").asString)
        // Each user entry is joined as "content: answer" in reply order, and the list is compared
        // as one string.
        assertEquals("[身体状况: 睡眠质量差, 既往病史: 高血压, 生活习惯: 很少运动]",
                reply.getAsJsonArray("user").map { it.asJsonObject.let { u -> u.get("content").asString + ": " + u.get("answer").asString } }.toString())

        // A refused submission shows the server's reason and opens no report.
        api().doPost("Login", "Edits").execute()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.btn_submit.performClick()
        // The wait ends only on the server's own message, which must appear without a report
        // screen opening.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "请先登录" } }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

