package com.xiaomi.gamecenter.sdk.robust;

import java.util.HashMap;

/**
 * What the patch manager asks the SDK: whose patches, for which version, on which environment.
 */
public interface MiPatchInfoProvider {
    String getAppId();

    String getVersionCode();

    HashMap getProperties();

    String getExtra();

    boolean isTestEnvironment();
}
