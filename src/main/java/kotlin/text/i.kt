/*
 * Wraps one java.util.regex match. The constructor keeps a MatchResult snapshot of the matcher and
 * builds the nested group collection a. b() computes where the next search should start and hands
 * that index, together with the matcher and input, to j.a.
 */
package kotlin.text

import java.util.regex.MatchResult
import java.util.regex.Matcher

/**
 * A match result implementation based on a [java.util.regex.Matcher] result.
 *
 * @param input The original input CharSequence.
 */
private class i(matcher: Matcher, input: CharSequence) : h {
    private val c_3: Matcher = matcher
    private val d: CharSequence = input
    private val a: MatchResult = c_3.toMatchResult()
    private val b: f = a(this)

    override fun a(): kotlin.b.c = j.a(this.a)

    override fun b(): h? {
        // An empty match moves one extra position so the search cannot stall. For example, an
        // empty match at 3..3 resumes at 4, while a match from 3 to 6 resumes at 6. An index past
        // the input length returns null.
        val nextIndex = this.a.end() + if (this.a.end() == this.a.start()) 1 else 0
        return if (nextIndex <= d.length) j.a(c_3, nextIndex, d) else null
    }

    /**
     * The collection of groups of an [i] match.
     */
    class a(private val result: i) : kotlin.collections.a<e?>(), g {

        /**
         * Group 0 is the whole match, so the count is groupCount plus one. For the same reason,
         * isEmpty always returns false.
         */
        override fun a(): Int = result.a.groupCount() + 1

        override fun a(index: Int): e? {
            val groupRange = j.a(result.a, index)
            return if (groupRange.f() >= 0) {
                e(
                        result.a.group(index),
                        groupRange
                )
            } else {
                null
            }
        }

        override fun isEmpty(): kotlin.Boolean = false

        override fun iterator(): kotlin.collections.Iterator<e?> =
                kotlin.sequences.c.a(kotlin.collections.h.d(kotlin.collections.h.a(this))) { index: Int -> a(index) }.a()

    }
}
