package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.AccountStatus;

/**
 * Which account the player logs in with: this device's local account or the service app's.
 * Neither until the SDK has chosen.
 */
public class SdkAccountAdapter {
    private volatile AccountStatus status;

    public SdkAccountAdapter(Context context) {
    }

    public boolean isLocalAccount() {
        return this.status == AccountStatus.LOCAL;
    }

    public boolean isServiceAccount() {
        return this.status == AccountStatus.SERVICE;
    }

    public void setAccountStatus(AccountStatus status) {
        this.status = status;
    }
}
