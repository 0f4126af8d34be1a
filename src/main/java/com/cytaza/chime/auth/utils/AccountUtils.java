/*
 * Finds the app's accounts in AccountManager and reads, writes or clears the credential data
 * stored on them. It also has helpers that derive display names from an email address. Lookups
 * take the first account of a type: either the chime account type resource or a type the caller
 * passes. The credential and user id come from the chime account, while the LG master token sits
 * on the jivew account type. The "OAUTH_CREDENTIAL" JSON, the "FULL ACCESS" auth token and the
 * "lg.master" value handled here are the ones ChimeAuthApi writes.
 */
package com.cytaza.chime.auth.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.cytaza.chime.auth.R;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.store.TextFormatter;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.network.GsonProvider;

public class AccountUtils {

    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        return findAccount(context, accountManager);
    }

    /**
     * If several accounts share the type, only the first element AccountManager returns is used.
     * An empty result gives null, and every read and clear helper below treats null as nothing to
     * do.
     */
    public static Account findAccount(Context context, AccountManager accountManager) {
        String accountType = getAccountType(context);

        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * Applies the same first-match rule as findAccount, but to a type the caller supplies; it is
     * used for the jivew type and by removeAccount.
     */
    public static Account findAccountByType(String sAccountType, AccountManager accountManager) {

        Account[] accounts = accountManager.getAccountsByType(sAccountType);
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    public static ChimeAuthCredential getCredential(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account account = findAccount(context, manager);
        return readCredential(manager, account);
    }

    public static String getLgMasterToken(Context context) {
        AccountManager manager = AccountManager.get(context);
        // The LG master token is read from the jivew-type account, not from the chime account that
        // getCredential and getUserId use.
        String type = context.getString(R.string.jivew_account_type);
        Account account = findAccountByType(type, manager);
        return readLgMasterToken(manager, account);
    }

    public static void clearLgMaster(Context context) {
        AccountManager manager = AccountManager.get(context);
        String type = context.getString(R.string.jivew_account_type);
        Account account = findAccountByType(type, manager);
        removeLgMaster(manager, account);
    }

    public static void clearAuthToken(final Context context) {
        AccountManager manager = AccountManager.get(context);
        // Clears the token that ChimeAuthApi.storeCredential sets under the "FULL ACCESS" type on
        // the chime account. The stored OAUTH_CREDENTIAL JSON stays in place, so getCredential and
        // getUserId still return it.
        String type = context.getString(R.string.chime_account_type);
        Account account = findAccountByType(type, manager);
        resetAuthToken(manager, account);
    }

    public static String getUserId(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account account = findAccount(context, manager);
        return readUserId(manager, account);
    }

    public static ChimeAuthCredential readCredential(AccountManager manager, Account account) {
        if (account == null) {
            return null;
        }
        // Missing user data yields a null string, and Gson returns null for null input. So an
        // account with no stored credential gives null rather than an exception.
        String credentialStr = manager.getUserData(account, "OAUTH_CREDENTIAL");
        return GsonProvider.getInstance().getGson().fromJson(credentialStr, ChimeAuthCredential.class);
    }

    public static String readLgMasterToken(AccountManager manager, Account account) {
        if (account == null) {
            return null;
        }
        return manager.getUserData(account, "lg.master");
    }

    public static void removeLgMaster(AccountManager manager, Account account) {
        if (account != null) {
            // Writing null removes the value that ChimeAuthApi.storeLgUserData wrote; the
            // "lg.master.expire" and "lg.type" entries written beside it are left as they are.
            manager.setUserData(account, "lg.master", null);
        }
    }

    public static void resetAuthToken(AccountManager manager, Account account) {
        if (account != null) {
            manager.setAuthToken(account, "FULL ACCESS", null);
        }
    }

    /**
     * Returns null when there is no account, no stored credential, or no user id in the
     * credential. It goes through readCredential, so the stored JSON is parsed again on each call.
     */
    public static String readUserId(AccountManager manager, Account account) {
        String userId = null;
        if (account != null) {
            ChimeAuthCredential credential = readCredential(manager, account);
            if (credential != null) {
                userId = credential.getChimeUserId();
            }
        }
        return userId;
    }

    /**
     * Returns true as soon as any element has the chime type; an empty array gives false. Every
     * element must be non-null, since each one's type field is read.
     */
    public static boolean containsAccountType(Context context, Account[] accounts) {
        boolean containsAccountType = false;
        final String targetType = getAccountType(context);
        for (Account account : accounts) {
            if (account.type.equals(targetType)) {
                containsAccountType = true;
                break;
            }
        }
        return containsAccountType;
    }

    public static String formatAccountName(Account account) {
        // A null account short-circuits to null; any other name is converted by
        // TextFormatter.getEmailDomain.
        return account != null ? TextFormatter.getEmailDomain(account.name) : null;
    }

    public static void fillNamesFromEmail(UserEntity user) {
        // Runs only when both names are empty, so a user who already has one of them keeps it
        // untouched. Parsed parts that come back null or empty are not written; for example
        // "jane@host" sets givenName to "Jane" and leaves familyName alone.
        if (TextUtils.isEmpty(user.givenName) && TextUtils.isEmpty(user.familyName)) {
            Pair<String, String> pair = parseEmailName(user.email);
            if (!TextUtils.isEmpty(pair.first)) {
                user.givenName = pair.first;
            }
            if (!TextUtils.isEmpty(pair.second)) {
                user.familyName = pair.second;
            }
        }
    }

    // Derives first and last names from an address shaped like first.last@host.
    public static Pair<String, String> parseEmailName(String email) {
        String fullName;
        String firstName = null;
        if (!TextUtils.isEmpty(email)) {
            // Exactly one "@" is required. "a@b@c" splits into three parts, and "jane@" into one
            // because String.split drops trailing empty strings, so both end as (null, null).
            // "@host" gives an empty local part and also ends as (null, null).
            String[] emailTokens = email.split("@");
            if(emailTokens.length == 2) {
                fullName = emailTokens[0];
            } else {
                fullName = null;
            }

            if (!TextUtils.isEmpty(fullName)) {
                // The limit of 2 splits only at the first dot, so "mary.ann.lee" gives "Mary" and
                // "Ann.lee". "jane." gives "jane" and an empty last part, which stays empty after
                // capitalize and is then skipped by fillNamesFromEmail.
                String[] nameTokens = fullName.split("\\.", 2);
                if (nameTokens.length == 1) {
                    // A local part with no dot, such as "jane", becomes a first name only.
                    firstName = capitalize(nameTokens[0]);
                } else if (nameTokens.length == 2) {
                    firstName = capitalize(nameTokens[0]);
                    String lastName = capitalize(nameTokens[1]);
                    return new Pair<>(firstName, lastName);
                }
            }
        }
        // Reached for a null, empty or malformed address, where the first name is null, and for a
        // dotless local part, where the first name is set.
        return new Pair<>(firstName, null);
    }

    /**
     * Upper-cases the first character and lower-cases the rest in the default locale, so "jOHN"
     * becomes "John" and "x" becomes "X". Null and empty strings come back unchanged.
     */
    public static String capitalize(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() == 1) {
                name = name.substring(0, 1).toUpperCase();
            } else if (name.length() > 1) {
                name = name.substring(0, 1).toUpperCase() +
                        name.substring(1).toLowerCase();
            }
        }
        return name;
    }

    public static void removeAccount(String sAccountType, AccountManager accountManager) {
        // Only the first account of the given type is removed; any other accounts of that type
        // remain.
        Account account = findAccountByType(sAccountType, accountManager);
        if (account != null) {
            // Uses the overload taking an activity on API 22 and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Neither call passes a callback, so the removal runs asynchronously and its
                // outcome is not checked here.
                accountManager.removeAccount(account, null, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }
    }

    private static String getAccountType(Context context) {
        String sAccountType = context.getString(R.string.chime_account_type);
        return sAccountType;
    }
}
