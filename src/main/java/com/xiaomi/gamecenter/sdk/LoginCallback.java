package com.xiaomi.gamecenter.sdk;

import model.UserSession;

/**
 * Answers login: code 0 with the session, or a failure code with none.
 */
public interface LoginCallback {
    void onLoginResult(int code, UserSession session);
}
