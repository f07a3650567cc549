// Stand-in for android.support.v8.renderscript.Element: needs a RenderScript context, which cannot be created here.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    /**
     * Always throws, unlike the library, which returns the four-component unsigned 8-bit element.
     */
    public static Element U8_4(RenderScript rs) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }
}
