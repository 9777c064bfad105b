/*
 * Supplies the system with the binder of an authenticator that supports no real account work, and
 * gives callers a static way to build the app's fixed sync account. The system creates the
 * service, onCreate builds the authenticator, and only then does onBind hand out its binder, so
 * onBind depends on onCreate having run. GetAccount needs no running service: it only builds an
 * Account from the two constants.
 */
package org.lormetro.softmty.data.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator service for the sync account. The account has no credentials: it exists only so
 * that the sync adapter can run.
 */
public class GenericAccountService extends Service {

    /** Must match android:accountType in res/xml/authenticator.xml and syncadapter.xml. */
    private static final String ACCOUNT_TYPE = "org.lormetro.softmty.account";
    /**
     * Together with ACCOUNT_TYPE this names the single account; changing either makes GetAccount
     * describe a different account from any already added under the old pair.
     */
    private static final String ACCOUNT_NAME = "softmty";

    /**
     * Null until onCreate; onBind reads it, so it must not be reached before onCreate.
     */
    private Authenticator mAuthenticator;

    /**
     * @return The sync account (it may not have been added yet, see SyncUtils.CreateSyncAccount)
     */
    public static Account GetAccount() {
        // Builds a new Account on every call; Account equality is by name and type, so every
        // returned value is equal.
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /**
     * An authenticator that supports no operation.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Editing properties of this account type is unsupported, so the call fails with an
            // exception instead of returning a result.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returning null gives the framework no result and no screen to launch, so no account
            // is added through this path.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            // There are no credentials to check, so no confirmation result is returned.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
