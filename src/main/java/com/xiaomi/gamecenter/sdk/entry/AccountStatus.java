/*
 * The account login uses; LoginHelper treats anything other than SERVICE as local.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum AccountStatus {
    LOCAL,
    SERVICE
}
