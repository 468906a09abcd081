/*
 * Sends one EVENT_STARTUP event through EventReporter: a Builder collects the app id and version,
 * and report adds the channel.
 */
package com.xiaomi.gamecenter.sdk.log;

import android.content.Context;

import tracking.Event;
import tracking.EventReporter;

/**
 * Reports that the SDK started for an app, with its version and channel.
 */
public final class StartupReporter {
    private StartupReporter() {
    }

    public static class Builder {
        private String appId;
        private String version;

        public static Builder create(Context context) {
            return new Builder();
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public void report(String channel) {
            // The message joins appId, version and channel with commas, and an unset field appears
            // as null, for example "123,null,web".
            EventReporter.report(new Event.Builder().setName("EVENT_STARTUP").setMessage(this.appId + "," + this.version + "," + channel).build());
        }
    }
}
