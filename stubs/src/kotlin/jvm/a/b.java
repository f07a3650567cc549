// Stands in for the Kotlin standard library's one-argument function type under the shrunken name kotlin/a/f.kt uses.
package kotlin.jvm.a;

public interface b<T, R> {
}
