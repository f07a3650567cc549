// Stand-in for android.support.v8.renderscript.RenderScript: there is no RenderScript runtime (librsjni/libRSSupport), so create fails.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /**
     * Always throws, where the library returns a context once its native runtime loads.
     */
    public static RenderScript create(Context ctx) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }
}
