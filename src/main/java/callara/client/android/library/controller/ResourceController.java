/*
 * Gives the photo screen its material: sticker groups come from the server through
 * runDataController, while the voice and bubble packs are read on the IO command queue. loadPack
 * parses the pack's list and hands every string field to copyOut. When copyOut finds a pack file
 * under that name, the field is replaced with an absolute path. Each object is then mapped onto
 * the given class with Gson. Copied files stay in the files dir, so later loads reuse them instead
 * of copying again.
 */
package callara.client.android.library.controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The material of the photo screen: sticker groups from the server, and the funny voices and text
 * bubbles that ship with the app. These are packs in the assets ("funnyvoice/list.json",
 * "bubble/list.json": a JSON array of Sound or Bubble whose file names are relative to the pack);
 * their files are copied out once into the app's files dir, since the screens take file paths.
 */
public class ResourceController extends BaseControllers {
    /**
     * Each name serves both as the asset folder and as the folder created under the app's files
     * dir.
     */
    private static final String FUNNY_VOICE_PACK = "funnyvoice";
    private static final String BUBBLE_PACK = "bubble";

    private static class SingletonHolder {
        public static final ResourceController INSTANCE = new ResourceController();
    }

    public static ResourceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ResourceController() {
    }

    public Controller getStickerGroups(final Account account, Listener<GetStickerGroupBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "StickerGroups"), account, listener,
                new ControllerRunnable<GetStickerGroupBean>() {
                    @Override
                    public GetStickerGroupBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryList(controller.getTag());
                    }
                });
    }

    public Controller getStickerGroupInfo(final Account account, final long groupId, Listener<StickerGroupInfoBean> listener) {
        // The group id goes into the cache params as well as into the request, so each group's
        // params differ.
        return runDataController(new ControllerCacheParams(true, true, "StickerGroupInfo", groupId), account, listener,
                new ControllerRunnable<StickerGroupInfoBean>() {
                    @Override
                    public StickerGroupInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryInfo(controller.getTag(), groupId);
                    }
                });
    }

    public Controller getAllFunnyVoices(Account account, Listener<List<Sound>> listener) {
        return loadPack(account, FUNNY_VOICE_PACK, Sound.class, listener);
    }

    public Controller getAllBubbles(Account account, Listener<List<Bubble>> listener) {
        return loadPack(account, BUBBLE_PACK, Bubble.class, listener);
    }

    /** The pack's entries with their file names made absolute paths; empty when the app has no such pack. */
    private <T> Controller loadPack(Account account, final String pack, final Class<T> clazz, Listener<List<T>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Stays empty when the pack has no list, and that empty list is then reported as a
                // normal result.
                List<T> items = new ArrayList<>();
                try {
                    JsonArray array;
                    InputStream in;
                    // Only a missing list means there is no pack; any other open failure reaches
                    // the outer catch and is reported as an error.
                    try {
                        in = BaseApplication.app.getAssets().open(pack + "/list.json");
                    } catch (FileNotFoundException e) {
                        in = null;
                    }
                    if (in != null) {
                        try {
                            // The list's root must be an array; anything else makes getAsJsonArray
                            // throw and the load ends in an error.
                            array = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonArray();
                        } finally {
                            // The list stream is closed before any file is copied, and also when
                            // parsing fails.
                            in.close();
                        }
                        File dir = new File(BaseApplication.app.getFilesDir(), pack);
                        Gson gson = new Gson();
                        for (JsonElement element : array) {
                            JsonObject item = element.getAsJsonObject();
                            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                                // Every string value is tried as a file name. Values such as
                                // titles that name no pack file get null from copyOut and are left
                                // as they are. Numbers, objects and arrays are never touched.
                                if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isString()) {
                                    File file = copyOut(pack, dir, field.getValue().getAsString());
                                    if (file != null) {
                                        item.addProperty(field.getKey(), file.getAbsolutePath());
                                    }
                                }
                            }
                            // Gson fills the class by field name, so the rewritten fields now hold
                            // absolute paths.
                            items.add(gson.fromJson(item, clazz));
                        }
                    }
                    // Results are sent only once every entry is handled; a failure in any entry,
                    // copy errors included, ends the load with callError and no partial list.
                    callNext(controller, items);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /** The pack's file name copied into dir (once), or null when the value names no file of the pack. */
    private static File copyOut(String pack, File dir, String name) throws IOException {
        // Empty names and names with ".." are never copied, since a ".." segment could point
        // outside the pack folder and outside dir.
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        InputStream in;
        try {
            in = BaseApplication.app.getAssets().open(pack + "/" + name);
        } catch (IOException e) {
            // An asset that cannot be opened is taken as a value that names no file of the pack.
            return null;
        }
        // The name may hold slashes, so the copy can sit in subfolders of dir, which mkdirs
        // creates.
        File file = new File(dir, name);
        try {
            // A file already present is returned without being copied again.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                // Bytes go to a .tmp file that is renamed only after the copy finished, so an
                // interrupted copy never sits under the final name, where the exists check would
                // take it as done.
                File temp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
                temp.renameTo(file);
            }
        } finally {
            // The asset stream is closed whether or not a copy was made.
            in.close();
        }
        return file;
    }
}
