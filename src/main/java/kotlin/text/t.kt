package kotlin.text

public open class t: s() {
    public companion object {
        /**
         * The indices of this char sequence are the range of valid character positions within this char sequence.
         * A range from zero to the index of the last character is returned.
         */
        @JvmStatic
        public fun CharSequence.b(): kotlin.b.c = kotlin.b.c(0, length - 1)

        /**
         * Returns the index of the last character in the string or -1 if the string is empty.
         */
        @JvmStatic
        public fun CharSequence.c(): kotlin.Int = length - 1

        /**
         * Check if two regions of two character sequence are equal.
         *
         * @param thisOffset the start offset in `this` character sequence of the region to compare.
         * @param other the character sequence to compare.
         * @param otherOffset the start offset in the `other` character sequence of the region to compare.
         * @param length the length of the region to compare.
         * @param ignoreCase `true` to ignore character case when comparing strings.
         *
         * @return `true` if both regions are equal.
         */
        @JvmStatic
        public fun CharSequence.a(thisOffset: kotlin.Int, other: CharSequence, otherOffset: kotlin.Int, length: kotlin.Int, ignoreCase: kotlin.Boolean): kotlin.Boolean {
            // Negative offsets, or a region running past the end of either sequence, give false;
            // e.g. this.length 5 and length 3 allow thisOffset up to 2.
            if ((otherOffset < 0) || (thisOffset < 0) || (thisOffset > this.length - length) || (otherOffset > other.length - length)) {
                return false
            }

            // A length of 0 or less skips the loop and returns true once the offsets pass.
            for (index in 0 until length) {
                if (!a.a(this[thisOffset + index], other[otherOffset + index], ignoreCase)) {
                    return false
                }
            }
            return true
        }

        /**
         * Finds the index of the first occurrence of the specified [otherString] in this char sequence,
         * starting from the specified [startIndex] and optionally ignoring the case.
         *
         * Return -1 if the [otherString] does not occur in this char sequence.
         */
        @JvmStatic
        private fun CharSequence.a(otherString: CharSequence, startIndex: kotlin.Int, endIndex: kotlin.Int, ignoreCase: kotlin.Boolean, searchBackwards: kotlin.Boolean = false): kotlin.Int {
            val indices: kotlin.b.a =
                    if (!searchBackwards) kotlin.b.c(kotlin.b.d.c(startIndex, 0), kotlin.b.d.d(endIndex, this.length))
                    else kotlin.b.d.a(kotlin.b.d.d(startIndex, k.c(this)), kotlin.b.d.c(endIndex, 0))

            if (this is String && otherString is String) {
                // Fast path for strings
                for (index in indices) {
                    if (k.a(otherString, 0, this, index, otherString.length, ignoreCase)) {
                        return index
                    }
                }
            } else {
                for (index in indices) {
                    if (k.a(otherString, 0, this, index, otherString.length, ignoreCase)) {
                        return index
                    }
                }
            }

            // Reached when no candidate index matched, including when indices is empty.
            return -1
        }

        /**
         * Returns the index within this string of the first occurrence of the specified [string],
         * starting from the specified [startIndex].
         *
         * @param ignoreCase `true` to ignore character case when comparing strings. By default `false`.
         * @param startIndex The index to start the search at. By default `0`.
         *
         * @return An index of the first occurrence of [string] or -1 if none is found.
         */
        @JvmStatic
        public fun CharSequence.a(string: String, startIndex: kotlin.Int = 0, ignoreCase: kotlin.Boolean = false): kotlin.Int {
            // Only a case-sensitive search on a String uses java.lang.String.indexOf, which treats
            // a negative startIndex as 0; everything else takes the general search up to length.
            return if (ignoreCase || this !is String)
                a(string, startIndex, length, ignoreCase, false)
            else
                (this as java.lang.String).indexOf(string, startIndex)
        }

    }
}
