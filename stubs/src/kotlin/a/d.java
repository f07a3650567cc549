// Stands in for the Kotlin standard library's function reflection type under the shrunken name kotlin/a/e.kt uses.
package kotlin.a;

public interface d {
}
