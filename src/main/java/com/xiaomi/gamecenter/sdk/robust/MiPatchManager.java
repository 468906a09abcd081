/*
 * Runs the patch lookup on the shared pool. init looks for a jar named after the version code in
 * the patch folder, and calls fetch only when none is there. fetch asks the server, downloads to a
 * .tmp file beside the jar, compares its md5 and renames it into place. Each stage reports its
 * start and then its end to the callback, so the local stages always come before any remote ones.
 * The whole run counts as a success when a saved patch already existed or when fetch ended with
 * the exact outcome "patch saved".
 */
package com.xiaomi.gamecenter.sdk.robust;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import model.Bootstrap;

import org.json.JSONObject;

/**
 * Finds the patch for the game's version: a saved one first, else the server's, which is
 * downloaded, checked against its md5 and saved for the next start. Loading the patch's code is
 * the phone's dex loader's work.
 */
public class MiPatchManager {
    private static final String TAG = "MiPatchManager";

    /**
     * Returns at once; every stage runs later on the pool thread.
     */
    public void init(final Context context, final MiPatchInfoProvider provider, final MiPatchCallback callback) {
        WebUrlUtils.getExecutor().submit(() -> {
            callback.onMiPatchStart();
            // The jar is named from the version code, so version 120 gives 120.jar and a new game
            // version never picks up an older version's patch.
            File saved = new File(Bootstrap.getDir(context, Bootstrap.PATCH), provider.getVersionCode() + ".jar");
            callback.onMiPatchLocalStart();
            boolean local = saved.isFile();
            callback.onMiPatchLocalEnd(local, local ? saved.getName() : "no saved patch");
            String outcome = local ? "saved patch " + saved.getName() : fetch(saved, provider, callback);
            callback.log(TAG, outcome);
            // Success depends on the exact text fetch sets after a good rename, so changing that
            // string changes the result.
            callback.onMiPatchEnd(local || outcome.equals("patch saved"), outcome);
        });
    }

    /**
     * The remote stages; each one runs only when the one before it succeeded.
     */
    private String fetch(File saved, MiPatchInfoProvider provider, MiPatchCallback callback) {
        callback.onMiPatchRemoteStart();
        String outcome;
        // The download goes to a .tmp sibling so that a half-written file never sits under the
        // saved name; CacheCleaner.cleanTempFiles also removes .tmp files left in the patch
        // folder.
        File download = new File(saved.getPath() + ".tmp");
        try {
            callback.onPatchRequestStart();
            // putOpt leaves out the properties and extra keys when they are null.
            JSONObject answer = WebUrlUtils.post("/patch", new JSONObject().put("appId", provider.getAppId()).put("versionCode", provider.getVersionCode())
                    .putOpt("properties", provider.getProperties() == null ? null : new JSONObject(provider.getProperties()))
                    .putOpt("extra", provider.getExtra()).put("test", provider.isTestEnvironment()));
            // Only a body code of 200 counts as a patch; WebUrlUtils.post has already turned any
            // HTTP status other than 200 into an exception.
            boolean found = answer.optInt("code") == 200;
            outcome = found ? "patch found" : "no patch";
            callback.onPatchRequestEnd(found, outcome);
            if (found) {
                callback.onPatchDownloadStart();
                try (InputStream in = new URL(answer.getString("url")).openStream()) {
                    Files.copy(in, download.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    outcome = "patch downloaded";
                } catch (Exception e) {
                    outcome = "download failed " + e;
                }
                // Whether the download succeeded is judged by whether the temporary file exists,
                // not by the outcome text.
                boolean downloaded = download.isFile();
                callback.onPatchDownloadEnd(downloaded, outcome);
                if (downloaded) {
                    callback.onPatchFileStart();
                    boolean valid;
                    try {
                        // %032x pads the digest with leading zeros, so it is always 32 hex digits.
                        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(download.toPath()))));
                        // The rename runs only when the digests match, because && stops early.
                        valid = md5.equalsIgnoreCase(answer.optString("md5")) && download.renameTo(saved);
                        outcome = valid ? "patch saved" : "md5 mismatch";
                    } catch (Exception e) {
                        valid = false;
                        outcome = "file failed " + e;
                    }
                    callback.onPatchFileEnd(valid, outcome);
                }
            }
        } catch (Exception e) {
            // Any exception not caught inside lands here, including a missing url field, and ends
            // the request stage as failed.
            outcome = "request failed " + e;
            callback.onPatchRequestEnd(false, outcome);
        }
        // Removes whatever temporary file is left; after a successful rename there is none.
        download.delete();
        // The remote stage succeeds exactly when the saved jar now exists.
        callback.onMiPatchRemoteEnd(saved.isFile(), outcome);
        return outcome;
    }
}
