package com.cytaza.chime.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.utils.IntentUtils;

/**
 * Listens for single logout broadcasts sent by companion apps, see {@link #onReceive(Context, Intent)}
 */
public class SingleLogOutReceiver extends BroadcastReceiver {

  Logger2 logger;
  private SingleLogOutComponent component;

  @SuppressWarnings("unused")
  private SingleLogOutComponent getComponent(Context context) {
    if (component == null) {
      component = SingleLogOutReceiverComponent.builder()
          .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
          .module(new SingleLogOutModule(context))
          .build();
    }
    return component;
  }

  /**
   * Listens for a single logout signal. When received, if the companion account has been removed from the
   * device and the received broadcast carries the expected flavor, starts the sign-out service.
   *
   * @param context android context
   * @param intent intent containing flavor info of the app that triggered the signal
   */
  @SuppressWarnings("UnusedParameters")
  @Override public void onReceive(Context context, Intent intent) {
    // logger is only set by this call, so it must come before any logging.
    getComponent(context).inject(this);

    logger.info("SingleLogOutReceiver", "Received a broadcast with intent: " + intent);

    AccountManager accountManager = AccountManager.get(context);
    Account account = AccountUtils.findAccountByType(context.getString(R.string.jivew_account_type), accountManager);
    // If an account of this type remains, sign-out is not acted on, whatever the action or flavor.
    if (account == null) {
      logger.info("SingleLogOutReceiver", "Contoso Account has been properly removed from a Contoso app");
      String action = intent.getAction();
      // The constant comes first, so a null action takes the error branch instead of throwing.
      if ("com.cytaza.common.auth.SINGLE_LOGOUT".equals(action)) {
        String flavor = intent.getStringExtra("FLAVOR");
        logger.info("SingleLogOutReceiver", "Received a SINGLE_LOGOUT intent with flavor: " + flavor);

        // A missing flavor extra is null and never matches. Only the exact configured value starts
        // sign-out.
        if (context.getString(R.string.jivew_single_logout_intent_flavor_extra_value).equals(flavor)) {
          logger.info("SingleLogOutReceiver", "Starting ChimeSignOutIntentService");
          context.startService(IntentUtils.createChimeSignOutIntent(context));
        }

      } else {
        logger.error("SingleLogOutReceiver", "Unknown action received: " + action);
      }
    } else {
      logger.error("SingleLogOutReceiver", "Contoso account still exists, this intent might come from an unknown source");
    }
    // Cleared on every path, so the component is rebuilt for the next broadcast.
    component = null;
  }

  public static class SingleLogOutModule extends ContextModule {
    public SingleLogOutModule(Context context) {
      super(context);
    }
  }

  public interface SingleLogOutComponent {
    void inject(SingleLogOutReceiver receiver);
  }
}
