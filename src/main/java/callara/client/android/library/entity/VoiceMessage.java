/*
 * Holds a voice clip's Uri, its backup Uri and an int time.
 */
package callara.client.android.library.entity;

import android.net.Uri;

public class VoiceMessage {
    public Uri voiceUri;
    public int time;
    public Uri voiceUriBackup;
}
