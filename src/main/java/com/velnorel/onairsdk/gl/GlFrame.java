package com.velnorel.onairsdk.gl;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport. Transposed, the texture is drawn with its axes as
 * they are; otherwise it is turned a quarter turn clockwise, the way a landscape camera image is
 * shown on a portrait surface.
 */
public class GlFrame {
    private static final FloatBuffer VERTICES = GlUtil.floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private static final FloatBuffer TEX_COORDS = GlUtil.floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private static final FloatBuffer TEX_COORDS_ROTATED = GlUtil.floatBuffer(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f});

    private Tex2DProgram program;
    private boolean transpose;

    public GlFrame(Tex2DProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void setTranspose(boolean transpose) {
        this.transpose = transpose;
    }

    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
        program.draw(mvpMatrix, VERTICES, transpose ? TEX_COORDS : TEX_COORDS_ROTATED, 4, textureId, texMatrix);
    }

    /**
     * @param doEglCleanup also delete the GL program; needs the EGL context current
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }
}
