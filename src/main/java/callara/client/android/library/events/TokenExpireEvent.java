/*
 * Carries the Account whose session expired, so listeners know which account it concerns.
 */
package callara.client.android.library.events;

import callara.client.android.library.account.Account;

/**
 * The login session of account expired.
 */
public class TokenExpireEvent {
    public final Account account;

    public TokenExpireEvent(Account account) {
        this.account = account;
    }
}
