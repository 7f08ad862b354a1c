/*
 * Carries the folder that holds the unpacked face files; isError, inherited from DownloadEvent,
 * starts false.
 */
package callara.client.android.library.events;

import java.io.File;

/**
 * A face package finished downloading; it is unpacked into unZipFolder.
 */
public class FaceDownloadEvent extends DownloadEvent {
    public final File unZipFolder;

    public FaceDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
