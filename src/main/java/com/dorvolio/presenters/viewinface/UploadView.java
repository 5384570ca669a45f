/*
 * Callbacks reporting upload progress, then a result code and message.
 */
package com.dorvolio.presenters.viewinface;

public interface UploadView {
    void onUploadResult(int code, String msg);

    void onUploadProcess(int progress);
}
