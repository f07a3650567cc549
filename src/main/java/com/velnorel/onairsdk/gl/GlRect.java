package com.velnorel.onairsdk.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Outline of the square (-1,-1)..(1,1) in one color, placed by the MVP matrix.
 */
public class GlRect {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = uColor;\n" +
            "}\n";
    private static final FloatBuffer VERTICES = GlUtil.floatBuffer(new float[]{-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f});

    private int program;
    private final int uMVPMatrixLoc, uColorLoc, aPositionLoc;
    private final float[] color = {1f, 1f, 1f, 1f};

    public GlRect() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        uMVPMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uColorLoc = GLES20.glGetUniformLocation(program, "uColor");
        aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
    }

    public void setColor(float red, float green, float blue) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
    }

    public void drawFrame(float[] mvpMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform4fv(uColorLoc, 1, color, 0);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glVertexAttribPointer(aPositionLoc, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glLineWidth(4f);
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glUseProgram(0);
    }

    /**
     * @param doEglCleanup also delete the GL program; needs the EGL context current
     */
    public void release(boolean doEglCleanup) {
        if (doEglCleanup && program > 0) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;
    }
}
