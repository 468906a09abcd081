package device;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileCopier {
    private FileCopier() {
    }

    /**
     * Copies the game's asset named like dest to dest; a game without that asset is left alone.
     */
    public static void copy(Context context, File dest) throws IOException {
        try (InputStream in = context.getAssets().open(dest.getName())) {
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (FileNotFoundException e) {
            // The game ships no such asset.
        }
    }
}
