package com.xiaomi.gamecenter.sdk.robust;

/**
 * Entry of every patchable method. Without a redirect, or with one that does not take the method,
 * the result is unsupported and the original body runs.
 */
public final class PatchProxy {
    private PatchProxy() {
    }

    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect, boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupported(methodNumber)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodNumber, args, isStatic ? null : current);
        }
        return result;
    }
}
