package com.xiaomi.gamecenter.sdk.robust;

/**
 * Implemented by a loaded patch. The hot-patch build step gives each patchable method a number;
 * a patch says which numbers it replaces and runs them in place of the original bodies.
 */
public interface ChangeQuickRedirect {
    boolean isSupported(int methodNumber);

    Object accessDispatch(int methodNumber, Object[] args, Object current);
}
