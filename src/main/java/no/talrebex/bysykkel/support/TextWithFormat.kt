/*
 * Pairs a string resource id with format arguments; equality and hashing compare the arguments by
 * content, since arrays otherwise compare by identity.
 */
package no.talrebex.bysykkel.support

data class TextWithFormat(val stringResId: Int = 0, val args: Array<String> = arrayOf()) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TextWithFormat

        if (stringResId != other.stringResId) return false
        if (!args.contentEquals(other.args)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stringResId
        result = 31 * result + args.contentHashCode()
        return result
    }
}
