/*
 * Debounces remote searches on the main thread. Each call to search cancels the pending search and
 * schedules a new one 500 ms later, so only the last query within that window runs. The scheduled
 * runnable skips null or empty queries. Otherwise it starts an AsyncTask that calls
 * syncRoomParticipants off the main thread and logs any failure.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;

public class RemoteSearchHelper {
  private final SyncUtils remoteSearcher;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Logger2 logger = new Logger2();

  public RemoteSearchHelper(Context context) {
    remoteSearcher = new SyncUtils(context);
  }

  public void search(String query) {
    // Drops the runnable still pending from the previous call; it was posted with this same token,
    // which is what lets it be found here.
    handler.removeCallbacksAndMessages("RemoteSearchHelper");
    // Timing uses uptimeMillis: calls at t and t+300 ms leave only the second, which runs at
    // t+800.
    handler.postAtTime(new RemoteSearchRunnable(query, remoteSearcher, logger), "RemoteSearchHelper", SystemClock.uptimeMillis() + 500);
  }

  protected static class RemoteSearchRunnable implements Runnable{
    private final SyncUtils searcher;
    private final String query;
    private final Logger2 logger;

    public RemoteSearchRunnable(String query, SyncUtils searcher, Logger2 logger) {
      this.query = query;
      this.searcher = searcher;
      this.logger = logger;
    }

    @Override
    public void run() {
      if (!com.google.common.base.Strings.isNullOrEmpty(query)) {
        logger.debug("RemoteSearchHelper", "Running remote search for " + query);
        // Runs on the main looper's thread, where the AsyncTask is started; the sync itself
        // happens in doInBackground.
        new RemoteSearchTask(searcher, query, logger).execute();
      }
    }
  }

  protected static class RemoteSearchTask extends AsyncTask<Void, Void, Void>{
    private final SyncUtils searcher;
    private final String query;
    private final Logger2 logger;


    protected RemoteSearchTask(SyncUtils searcher, String query, Logger2 logger) {
      this.searcher = searcher;
      this.query = query;
      this.logger = logger;
    }

    @Override
    protected Void doInBackground(Void... ignored) {
      try {
        searcher.syncRoomParticipants(query);
      } catch(Exception ex) {
        logger.warning("RemoteSearchHelper", "Error occurred while finding and adding users", ex);
      }
      return null;
    }
  }
}
