/*
 * Gets the running byte total; throwing InterruptedException stops the copy.
 */
package com.cytaza.chime.sdk.util;

public interface ProgressListener {

    void onProgress(long bytesWritten) throws InterruptedException;
}
