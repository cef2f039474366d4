package security

import java.security.SecureRandom

/**
 * The digits from [from] to [to], in a SecureRandom order when [shuffle] is set.
 */
class RandomDigits {
    /**
     * Both ends included. from greater than to gives an empty list.
     */
    fun digits(from: Int, to: Int, shuffle: Boolean): ArrayList<Int> =
        ArrayList((from..to).toList()).apply { if (shuffle) shuffle(SecureRandom()) }
}
