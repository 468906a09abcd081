package example;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.InitCallback;
import com.xiaomi.gamecenter.sdk.SdkManager;

import model.AppInfo;

/**
 * The example game's one screen: it starts the SDK as a game does when it opens.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.createInstance(this, new AppInfo(), new InitCallback() {
            @Override
            public void onReady() {
                System.out.println("init: onReady");
            }

            @Override
            public void onError(String message, int code) {
                System.out.println("init: onError " + message + " " + code);
            }
        });
    }
}
