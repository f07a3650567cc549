/*
 * Appends an element through transform when given, otherwise directly for CharSequence, null or
 * Char, else through toString().
 */
@file:JvmName("f")

package kotlin.c

import java.io.IOException

@Throws(IOException::class)
fun <T> Appendable.a(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
