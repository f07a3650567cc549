/*
 * Declares the operations a camera back end must supply: open a camera by facing code with a
 * capability record, close it, and attach a preview to a texture or holder. It also covers focus
 * and flash control and stopping the preview, and most operations report success as a boolean.
 */
package com.velnorel.onairsdk.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public abstract class ZixiCamera {

	public abstract boolean open(int camFacing, ZixiCameraCaps camCaps);
	public abstract boolean close();
	/**
	 * The texture overload takes both a SurfaceTexture and a Surface plus an aspect-ratio flag,
	 * while the holder overload takes only a SurfaceHolder and a default preset.
	 */
	public abstract boolean setPreviewSurface(SurfaceTexture surfaceTexture, Surface surface, ZixiCameraPreset defPreset, boolean autoAdjustAspectRatio);
	public abstract boolean setPreviewSurface(SurfaceHolder surfaceTexture, ZixiCameraPreset defPreset);
	public abstract int facing();
	public abstract boolean hasFocus();
	public abstract boolean manualFocus(float pointX, float pointY);
	public abstract boolean haveFlash();
	public abstract void autoFocus();
	public abstract void setFlash(boolean on);
	public abstract boolean supportsTorchOrOn();
	public abstract boolean stopPreview();
}
