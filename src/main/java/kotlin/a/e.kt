/*
 * Extends interface a and nests a generic interface a that extends d.
 */
package kotlin.a

interface e<R> : kotlin.a.a<R> {
    interface a<R> : d
}
