/*
 * Plays a voice message on a background queue by choosing one source in order: the local file if
 * it still exists, then a fully cached copy of an http URI, then a fresh download when the network
 * is up. When the chosen path cannot play (no network, failed download, unusable scheme, or any
 * exception), it calls the player listener's onStopPlay, if a listener is set, so callers waiting
 * on playback are released. A null message does nothing at all. The singleton's one field,
 * mVideoCacheFile, is cleared at the start of each http attempt.
 */
package callara.client.android.petstar;

import android.net.Uri;

import com.danikula.videocache.Cache;
import com.danikula.videocache.CacheUtils;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.io.File;

/**
 * Singleton controller; callers reach it only through getInstance.
 */
public class MediaManager extends BaseControllers {

    /**
     * Cleared before each http attempt; the catch block deletes the file it names only when it is
     * non-null.
     */
    private File mVideoCacheFile;

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final MediaManager INSTANCE = new MediaManager();
    }

    /**
     * Returns at once and resolves the source on the queue thread; isSpeakerphoneOn and seekTo
     * pass unchanged to whichever startPlaying call runs.
     */
    public void playVoice(AudioPlayer audioPlayer, BaseActivity activity, MessageModel messageModel, boolean isSpeakerphoneOn, int seekTo) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current playback is stopped before a new source is resolved, so even a
                    // failed request leaves nothing playing.
                    audioPlayer.stopPlaying();
                    if (messageModel != null) {
                        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                        Uri newUri = voiceMessage.voiceUri;
                        // Only the exact "file" scheme is checked locally; if that file is gone,
                        // voiceUriBackup is used and may be null, which the next check handles.
                        if ("file".equals(newUri.getScheme())) {
                            File file = new File(newUri.getPath());
                            if (file.exists()) {
                                audioPlayer.startPlaying(activity, newUri, messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                return;
                            }
                            // local file is gone, fall back to the remote copy
                            newUri = voiceMessage.voiceUriBackup;
                        }
                        // The comparison is exact, so a null backup or any other scheme, including
                        // "https", ends in onStopPlay.
                        if (newUri != null && "http".equals(newUri.getScheme())) {
                            Cache cache = null;
                            mVideoCacheFile = null;
                            try {
                                String url = newUri.toString();
                                // The cache file is located from the URL with the proxy's config,
                                // and the same config opens it, so lookup and open agree.
                                File cacheFile = CacheUtils.getCacheFile(url, BaseApplication.app.getVideoCacheProxy().getConfig());
                                cache = CacheUtils.getCache(cacheFile, BaseApplication.app.getVideoCacheProxy().getConfig());
                                // A completed cache plays from the local file with no network use;
                                // a partial one is not played but downloaded again.
                                if (cache.isCompleted()) {
                                    newUri = Uri.fromFile(cacheFile);
                                    audioPlayer.startPlaying(activity, newUri, messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                        // The download is tied to the login account; playback
                                        // starts only in onNext with the downloaded file, and
                                        // onError just reports the stop.
                                        MessagingController.getInstance().downloadVoiceMessage(AccountManager.getInstance().getLoginAccount(), messageModel,
                                                new Listener<File>() {
                                                    @Override
                                                    public void onNext(Controller controller, File result) {
                                                        audioPlayer.startPlaying(activity, Uri.fromFile(result), messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                                    }

                                                    @Override
                                                    public void onError(Controller controller, ClientException error) {
                                                        if (audioPlayer.getOnAudioPlayerListener() != null) {
                                                            audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                                        }
                                                    }
                                                });
                                    } else {
                                        if (audioPlayer.getOnAudioPlayerListener() != null) {
                                            audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (mVideoCacheFile != null) {
                                    mVideoCacheFile.delete();
                                }
                                if (audioPlayer.getOnAudioPlayerListener() != null) {
                                    audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                }
                            } finally {
                                if (cache != null) {
                                    try {
                                        cache.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            if (audioPlayer.getOnAudioPlayerListener() != null) {
                                audioPlayer.getOnAudioPlayerListener().onStopPlay();
                            }
                        }
                    }
                } catch (Exception e) {
                    if (audioPlayer.getOnAudioPlayerListener() != null) {
                        audioPlayer.getOnAudioPlayerListener().onStopPlay();
                    }
                }
            }
        });
    }
}
