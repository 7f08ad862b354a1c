/*
 * Serializable video message holding main and backup video URL strings and thumbnail strings.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

public class VideoMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String urlBackup;
    public String thumb;
    public String thumbBackup;
    public String url;
}
