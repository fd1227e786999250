package com.dalvevio.solvalix.test.manager;

import android.content.Context;

/**
 * The signed-in account's store: the "DalveVio_Token" preferences the token writers use.
 */
public class AccountManager extends PreferenceStore {
    private static final String[] accountKeys = {"MyToken", "VerifyCode", "MemberID", "MyCountry", "LoginMyAccount", "LoginMyPassword"};

    private AccountManager(Context context) {
        super(context, "DalveVio_Token", Context.MODE_PRIVATE);
    }

    public static AccountManager getInstance(Context context) {
        return new AccountManager(context);
    }

    /** Forgets the signed-in account; device settings in the same file stay. */
    public void reset() {
        for (String key : accountKeys) {
            remove(key);
        }
    }
}
