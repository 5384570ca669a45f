/* Stand-in for librestreaming (not served by any registry): the base of the OpenGL filters a
 * RESClient applies to the camera picture. */
package me.lake.librestreaming.filter.hardvideofilter;

import java.nio.FloatBuffer;

/**
 * A filter overrides what it needs: onInit when the GL context is ready, onDraw for each frame
 * (draw the camera texture into the target frame buffer), onDestroy, onDirectionUpdate.
 */
public class BaseHardVideoFilter {

    protected int SIZE_WIDTH;
    protected int SIZE_HEIGHT;
    protected int directionFlag = -1;

    public void onInit(int VWidth, int VHeight) {
        SIZE_WIDTH = VWidth;
        SIZE_HEIGHT = VHeight;
    }

    public void onDraw(int cameraTexture, int targetFrameBuffer, FloatBuffer shapeBuffer, FloatBuffer textureBuffer) {
    }

    public void onDestroy() {
    }

    public void onDirectionUpdate(int directionFlag) {
        this.directionFlag = directionFlag;
    }
}
