/*
 * Holds the source and thumbnail image Uris with the image's width and height.
 */
package callara.client.android.library.entity;

import android.net.Uri;

public class ImageMessage {
    public Uri srcImageUri;
    public Uri thumbImageUri;
    public int width;
    public int height;
}
