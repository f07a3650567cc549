/*
 * Adds a one-argument a(p) to e, plus i() returning the nested interface.
 */
package kotlin.a

interface f<T, R> : e<R>, kotlin.jvm.a.b<T, R> {
    fun a(p: T): R

    fun i(): f.a<T, R>

    interface a<T, R> : e.a<R>, kotlin.jvm.a.b<T, R>
}
