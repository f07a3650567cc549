// Stand-in for CameraView 1.x Facing: which camera is used.
package com.otaliastudios.cameraview;

public enum Facing { BACK, FRONT }
