/* Stand-in for librestreaming (not served by any registry): told when a recording is finished. */
package me.lake.librestreaming.core.listener;

public interface OnVideoRecordFinishListener {

    /**
     * @param path the recorded file
     */
    void onVideoRecordFinish(String path);
}
