// Stand-in for android.support.v8.renderscript.Type: an allocation's layout (no RenderScript runtime here).
package android.support.v8.renderscript;

/**
 * Lacks the library's accessors and Builder.
 */
public class Type {
    private Type() {
    }
}
