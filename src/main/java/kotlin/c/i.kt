/*
 * Null-safe string equality: two nulls are equal, and ignoreCase switches to equalsIgnoreCase.
 */
@file:JvmName("i")

package kotlin.c

fun String?.a(other: String?, ignoreCase: Boolean = false): Boolean {
    if (this == null)
        return other == null

    return if (!ignoreCase)
        this.equals(other as Any?)
    else
        (this as java.lang.String).equalsIgnoreCase(other)
}
