/* Stand-in for librestreaming (not served by any registry): the settings of a recording. */
package me.lake.librestreaming.model;

/**
 * Keeps the target size, the one setting the RESClient stand-in reads; the others are ignored.
 */
public class RESConfig {

    private Size targetVideoSize;

    private RESConfig() {
    }

    public static RESConfig obtain() {
        return new RESConfig();
    }

    public void setFilterMode(int filterMode) {
    }

    public void setTargetVideoSize(Size targetVideoSize) {
        this.targetVideoSize = targetVideoSize;
    }

    public Size getTargetVideoSize() {
        return targetVideoSize;
    }

    public void setBitRate(int bitRate) {
    }

    public void setVideoFPS(int videoFPS) {
    }

    public void setRenderingMode(int renderingMode) {
    }

    public void setDefaultCamera(int defaultCamera) {
    }

    public void setFrontCameraDirectionMode(int frontCameraDirectionMode) {
    }

    public void setBackCameraDirectionMode(int backCameraDirectionMode) {
    }
}
