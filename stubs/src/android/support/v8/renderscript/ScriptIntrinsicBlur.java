// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur: needs a RenderScript context, which cannot be created here.
package android.support.v8.renderscript;

/**
 * Every method throws here, where the library's intrinsic runs a Gaussian blur.
 */
public class ScriptIntrinsicBlur {
    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public void setInput(Allocation ain) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public void setRadius(float radius) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public void forEach(Allocation aout) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }
}
