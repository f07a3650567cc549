/*
 * Declares a generic callable taking any number of arguments and returning R.
 */
package kotlin.a

interface a<R> {
    fun a(vararg p: Any?): R
}
