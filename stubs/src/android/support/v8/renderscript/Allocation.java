// Stand-in for android.support.v8.renderscript.Allocation: needs a RenderScript context, which cannot be created here.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Every method throws here. The library's MipmapControl also has MIPMAP_NONE and
 * MIPMAP_ON_SYNC_TO_TEXTURE.
 */
public class Allocation {
    public static final int USAGE_SHARED = 0x0080;

    public enum MipmapControl { MIPMAP_FULL }

    private Allocation() {
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public Type getType() {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }

    public void copyTo(Bitmap b) {
        throw new RSRuntimeException("RenderScript support runtime is not available");
    }
}
