/*
 * Starts the sign-out service built by IntentUtils for any broadcast received, whatever its action
 * or extras.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.utils.IntentUtils;

public class ForceSignOutBroadcastReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    context.startService(IntentUtils.createSignOutIntent(context));
  }
}
