/*
 * The kind of login passed to LoginHelper.start; LOGIN is the one value.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum LoginType {
    LOGIN
}
