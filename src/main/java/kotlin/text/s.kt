package kotlin.text

public open class s: r() {
    /**
     * An empty sequence is blank without examining characters. The region check calls
     * java.lang.String.regionMatches, choosing the ignoreCase overload only when ignoreCase is
     * true.
     */
    public companion object {
        /**
         * Returns `true` if this char sequence is empty (contains no characters) or consists solely of whitespace characters.
         */
        @JvmStatic
        public fun CharSequence.a(): kotlin.Boolean = length == 0 || k.b(this).all { a.a(this[it]) }

        /**
         * Check if two regions of two string are equal.
         *
         * @param thisOffset the start offset in `this` string of the region to compare.
         * @param other the string to compare.
         * @param otherOffset the start offset in the `other` string of the region to compare.
         * @param length the length of the region to compare.
         * @param ignoreCase `true` to ignore character case when comparing strings.
         *
         * @return `true` if both regions are equal.
         */
        @JvmStatic
        public fun String.a(thisOffset: kotlin.Int, other: String, otherOffset: kotlin.Int, length: kotlin.Int, ignoreCase: kotlin.Boolean): kotlin.Boolean =
                if (!ignoreCase) (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
                else (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)

    }
}
