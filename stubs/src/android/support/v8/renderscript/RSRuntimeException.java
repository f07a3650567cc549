// Stand-in for android.support.v8.renderscript.RSRuntimeException: raised because this build has no RenderScript runtime.
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
