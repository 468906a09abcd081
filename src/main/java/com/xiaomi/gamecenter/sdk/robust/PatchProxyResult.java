package com.xiaomi.gamecenter.sdk.robust;

/**
 * What PatchProxy.proxy answers: whether a patch took the call, and the patch's return value.
 */
public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
