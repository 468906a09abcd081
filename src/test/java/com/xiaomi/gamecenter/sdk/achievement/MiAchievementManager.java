package com.xiaomi.gamecenter.sdk.achievement;

/**
 * The optional achievement module as SdkManager finds it by reflection: the fuid a login sets.
 */
public class MiAchievementManager {
    private static final MiAchievementManager instance = new MiAchievementManager();
    public Long fuid;

    public static MiAchievementManager getInstance() {
        return instance;
    }
}
