/*
 * Runs the file attachment config update of the injected FileAttachmentConfigUpdater off the main
 * thread, as the task's whole background work.
 */
package com.cytaza.chime.auth.task;

import android.os.AsyncTask;

import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;

public class LogoutTask extends AsyncTask<Void, Void, Void>
{
    private final FileAttachmentConfigUpdater session;

    public LogoutTask(FileAttachmentConfigUpdater session)
    {
        this.session = session;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearSession(params);
    }

    protected Void clearSession(Void... params)
    {
        session.updateFileAttachmentConfig();
        // Void result, so there is nothing for onPostExecute to deliver.
        return null;
    }
}
