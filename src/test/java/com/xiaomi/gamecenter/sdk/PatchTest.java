/*
 * Patch tests. The outcome of each run is read from the ids between 8100 and 8117 that the
 * reporter sent, in order, with 8101 or 8102 ending the run. patchRun flushes while it waits,
 * returns that slice and clears the server's list, so the next run is read on its own.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

import tracking.EventReporter;

public class PatchTest extends SdkTestBase {
    /**
     * The patch events the server got, in order, once a run has ended.
     */
    private List<Integer> patchRun() throws Exception {
        turn(() -> {
            EventReporter.flush();
            return reported(8101) || reported(8102);
        });
        List<Integer> ids = this.server.getReported().stream().map(event -> event.optInt("id"))
                .filter(id -> id >= 8100 && id <= 8117).collect(Collectors.toList());
        // Clearing the list here is what lets consecutive runs in one test be compared separately.
        this.server.getReported().clear();
        return ids;
    }

    @Test
    public void agreeingDownloadsThePatchAndTheNextStartFindsItSaved() throws Exception {
        SdkManager.createInstance(this.app, null, null);
        SdkManager.getInstance().onUserAgreed(this.app);
        // The first run after consent goes through the download stages; a second initPatch ends
        // after 8104, having found the patch saved.
        assertEquals(List.of(8100, 8103, 8105, 8106, 8109, 8110, 8112, 8113, 8115, 8116, 8107, 8101), patchRun());
        PatchInitializer.initPatch(this.app, APP_ID);
        assertEquals(List.of(8100, 8103, 8104, 8101), patchRun());
    }

    @Test
    public void missingPatchOrBadMd5FailsItsStage() throws Exception {
        SdkManager.createInstance(this.app, null, null);
        // Without onUserAgreed, the reporter is started by hand so the patch events still reach
        // the server.
        EventReporter.initReporter(this.app, APP_ID, "test", "SDK_MI_SP_3.4.3", 3040300, "test");
        JSONObject patch = this.server.patches().getJSONObject("YOUR_PATCH_APP_ID");
        // After the md5 is overwritten, the run ends with 8117, 8108, 8102; after the patch is
        // removed, it ends after 8111.
        patch.put("md5", "00000000000000000000000000000000");
        PatchInitializer.initPatch(this.app, APP_ID);
        assertEquals(List.of(8100, 8103, 8105, 8106, 8109, 8110, 8112, 8113, 8115, 8117, 8108, 8102), patchRun());
        this.server.patches().remove("YOUR_PATCH_APP_ID");
        PatchInitializer.initPatch(this.app, APP_ID);
        assertEquals(List.of(8100, 8103, 8105, 8106, 8109, 8111, 8108, 8102), patchRun());
    }
}
