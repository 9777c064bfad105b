package org.lormetro.softmty.data.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Static helper methods for working with the Authenticator-based accounts.
 */
public class SyncUtils {
    /**
     * Content provider authority.
     */
    private static final String CONTENT_AUTHORITY = "org.lormetro.softmty.data.EventtoProvider";

    /**
     * Preference key under which this app keeps track of whether the sync setup has completed.
     */
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    /**
     * Interval at which to sync, in seconds.
     *
     * <p>60 seconds * 60 minutes * 12 = 12 hours
     */
    private static final long SYNC_FREQUENCY = 12 * 60 * 60;  // 12 hours (in seconds)

    /**
     * Create an entry for this application in the system account list, if it isn't already there.
     *
     * @param context Context
     */
    public static void CreateSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        boolean newAccount = false;
        // The flag is read before any account work. Clearing app data resets it to false while the
        // account can survive, so a missing flag alone still forces the initial sync below.
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);


        Account account = GenericAccountService.GetAccount();
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // This returns false when the account already exists, so the syncable, automatic and
        // periodic settings are applied only when the account is first created or has been
        // re-added after removal.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.

            ContentResolver.addPeriodicSync(
                    account, CONTENT_AUTHORITY, new Bundle(),SYNC_FREQUENCY);
            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so we need to check both.)

        if (newAccount || !setupComplete) {
            // The refresh is requested before the flag is written. commit() writes synchronously,
            // so the flag is stored by the time this method returns.
            TriggerRefresh();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true)
                    .commit();
        }
    }

    /**
     * Helper method to trigger an immediate sync ("refresh").
     *
     * <p>This should only be used when we need to preempt the normal sync schedule.
     *
     * Note that SYNC_EXTRAS_MANUAL will cause an immediate sync, without any optimization to
     * preserve battery life.
     */
    public static void TriggerRefresh() {
        TriggerRefresh(null);
    }
    /**
     * The caller's bundle is copied, so the flags added below never change it. A null bundle
     * yields extras holding only those two flags.
     */
    public static void TriggerRefresh(Bundle bundle) {
        Bundle b = null;
        if (bundle != null ) {
            b = new Bundle(bundle);
        } else {
            b = new Bundle();
        }
        // MANUAL together with EXPEDITED asks the sync framework to run this request now rather
        // than wait for the periodic schedule.
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(),
                CONTENT_AUTHORITY,
                b);
    }
}
