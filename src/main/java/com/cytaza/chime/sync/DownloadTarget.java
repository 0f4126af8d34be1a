package com.cytaza.chime.sync;

import com.cytaza.chime.model.InteractionInfoModel;

/**
 * Interface to provide download details and return results.
 */
public interface DownloadTarget {

    /**
     * Returns details about the attachment to download.
     *
     * @return the details
     */
    InteractionInfoModel getAttachment();

    /**
     * Called on the UI thread after the download has been queued.
     */
    void onDownloadQueued();
}
