/*
 * Base class whose public isError field defaults to false and can be changed after construction.
 */
package callara.client.android.library.events;

/**
 * Posted when a download ends; the downloader sets isError when it failed.
 */
public class DownloadEvent {
    public boolean isError;
}
