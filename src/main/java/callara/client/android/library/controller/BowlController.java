/*
 * Wraps an account's smart-bowl server calls in controllers: command calls for binding, settings
 * and uploads, and cached data calls for the pet list, settings, feeding guide and daily
 * statistics. Each call looks up the account's HttpBowlStore and passes the controller's tag to
 * it. The last setting value is also kept in local preferences; getSetting and setSetting write it
 * and isPram reads it. Weighing records go through a per-account file: saveRecordToFile appends to
 * it on the caller's thread, and bowlUploadRecords later reads, sends and deletes it, both under
 * one shared lock.
 */
package callara.client.android.library.controller;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.sharepre.utils.BowlPreferencesStore;
import callara.client.android.library.store.remote.HttpBowlStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Singleton controller for the smart bowl: binding, the pets with a bowl, settings, feeding
 * data, and the weighing records the app syncs from the bowls over Bluetooth. Each record is first
 * appended to a file of the account (so nothing is lost between the sync and the upload), then
 * bowlUploadRecords sends the file and empties it once the server took it.
 */
public class BowlController extends BaseControllers {

    /**
     * Shared by saveRecordToFile and bowlUploadRecords so that an append cannot fall between the
     * upload's read and its delete; without it, a record saved during an upload would be deleted
     * unsent. It is static, so it covers every account's file at once.
     */
    private static final Object RECORDS_LOCK = new Object();

    public static BowlController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BowlController() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily, and class loading makes that creation happen once even with several threads.
     */
    private static class SingletonHolder {
        public static final BowlController INSTANCE = new BowlController();
    }

    /**
     * Looks the store up on each call, so every request goes through the given account's own HTTP
     * store manager.
     */
    private static HttpBowlStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpBowlStore.class);
    }

    /**
     * One file per account uid in the app's private files directory, so the records of different
     * logins never mix; the writer and the uploader both rebuild the same name.
     */
    private static File recordsFile(Account account) {
        return new File(BaseApplication.app.getFilesDir(), "bowl-records-" + account.getUid() + ".txt");
    }

    /**
     * Weights in grams (true) or pounds: the middle bit of the last setting value, 0 for grams
     * (see BowlSettingActivity.commitSetting).
     */
    public boolean isPram(Account account) {
        // Tests bit 1 (mask 2). For example, a stored value of 5 (binary 101) gives 5 & 2 = 0, so
        // grams; 6 (binary 110) gives 2, so pounds.
        return (BowlPreferencesStore.getSettingValue(account) & 0x2) == 0;
    }

    public Controller bind(final Account account, final long petId, final String bowlId, Listener<BowlInfo> listener) {
        return runCommandController(account, listener, new ControllerRunnable<BowlInfo>() {
            @Override
            public BowlInfo run(Controller controller) {
                return store(account).bind(controller.getTag(), petId, bowlId);
            }
        });
    }

    public Controller cancelBind(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).cancelBind(controller.getTag(), petId);
            }
        });
    }

    /** The account's pets, each with its bowl in bowlInfo (null when it has none). */
    public Controller getDevicePetList(final Account account, Listener<PetListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlPetList"), account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return store(account).getDevicePetList(controller.getTag());
            }
        });
    }

    public Controller getSetting(final Account account, Listener<BowlSettingBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlSetting"), account, listener, new ControllerRunnable<BowlSettingBean>() {
            @Override
            public BowlSettingBean run(Controller controller) {
                return store(account).getSetting(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, BowlSettingBean result) {
                // Keeps the fetched value in local preferences so isPram can answer from it later
                // without a server call.
                BowlPreferencesStore.saveSettingValue(account, result.value);
            }
        });
    }

    public Controller setSetting(final Account account, final int value, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).setSetting(controller.getTag(), value);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Stores the value that was sent, not anything from the server reply, which keeps
                // isPram in step with the setting the user just made.
                BowlPreferencesStore.saveSettingValue(account, value);
            }
        });
    }

    public Controller getFeedSetting(final Account account, final long petId, Listener<BowlFeedSettingBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlFeedSetting", petId), account, listener,
                new ControllerRunnable<BowlFeedSettingBean>() {
                    @Override
                    public BowlFeedSettingBean run(Controller controller) {
                        return store(account).getFeedSetting(controller.getTag(), petId);
                    }
                });
    }

    /** The allowed float of a meal above (up) and below (down) the usual weight, in grams. */
    public Controller setFeedSetting(final Account account, final long petId, final int up, final int down, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).setFeedSetting(controller.getTag(), petId, up, down);
            }
        });
    }

    public Controller getFeedGuide(final Account account, final long petId, Listener<BowlFeedGuideBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlFeedGuide", petId), account, listener,
                new ControllerRunnable<BowlFeedGuideBean>() {
                    @Override
                    public BowlFeedGuideBean run(Controller controller) {
                        return store(account).getFeedGuide(controller.getTag(), petId);
                    }
                });
    }

    public Controller getDailyStatistics(final Account account, final long petId, Listener<BowlDailyStatisticListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlDailyStatistics", petId), account, listener,
                new ControllerRunnable<BowlDailyStatisticListBean>() {
                    @Override
                    public BowlDailyStatisticListBean run(Controller controller) {
                        return store(account).getDailyStatistics(controller.getTag(), petId);
                    }
                });
    }

    /** The battery level (percent) a bowl reported during a sync. */
    public Controller uploadElectricity(final Account account, final String bowlId, final int electricity, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).uploadElectricity(controller.getTag(), bowlId, electricity);
            }
        });
    }

    /**
     * Appends one record to the account's records file at once (before the bowl is told to delete
     * its records), then reports to the listener.
     */
    public Controller saveRecordToFile(Account account, final String bowlId, final String version, final String data,
                                       Listener<Boolean> listener) {
        // A one-element array because the anonymous runnable below can only capture effectively
        // final locals; it carries the write's failure, if any, from this thread into run.
        final IOException[] failure = new IOException[1];
        // The append runs here on the caller's thread rather than on a queue, so the record is on
        // disk by the time this method returns.
        synchronized (RECORDS_LOCK) {
            Writer writer = null;
            try {
                // Opened in append mode (true), so earlier records not yet uploaded stay in place;
                // FileWriter creates the file if it does not exist.
                writer = new FileWriter(recordsFile(account), true);
                // One line per record, with fields joined by commas in the order bowlId, version,
                // data; bowlUploadRecords splits on the same commas.
                writer.write(bowlId + "," + version + "," + data + "\n");
            } catch (IOException e) {
                failure[0] = e;
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    // A failure on close also counts, and it overwrites a write failure when both
                    // occur.
                    failure[0] = e;
                }
            }
        }
        // The controller only reports the outcome of the write that already happened: run rethrows
        // the stored IOException and otherwise returns true.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws IOException {
                if (failure[0] != null) {
                    throw failure[0];
                }
                return true;
            }
        });
    }

    /** Sends the saved records (nothing when there are none) and empties the file once sent. */
    public Controller bowlUploadRecords(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws IOException {
                // The read, upload and delete below form one step under the lock; a concurrent
                // saveRecordToFile waits until the file is gone and then starts a fresh one.
                synchronized (RECORDS_LOCK) {
                    File file = recordsFile(account);
                    // No file means no records were saved since the last upload, so the call
                    // succeeds with nothing sent.
                    if (!file.exists()) {
                        return true;
                    }
                    List<HttpBowlStore.Record> records = new ArrayList<>();
                    for (String line : FileUtils.readLines(file, "UTF-8")) {
                        String[] parts = line.split(",");
                        // Only lines that split into exactly three fields become records; any
                        // other line is skipped.
                        if (parts.length == 3) {
                            HttpBowlStore.Record record = new HttpBowlStore.Record();
                            record.bowlId = parts[0];
                            record.version = parts[1];
                            record.data = parts[2];
                            records.add(record);
                        }
                    }
                    // A file that is empty or whose lines were all skipped sends no request; the
                    // file is still deleted below.
                    if (!records.isEmpty()) {
                        store(account).uploadRecords(controller.getTag(), records);
                    }
                    // Reached only when uploadRecords returned without throwing, so a failed
                    // upload leaves the file for the next try. The whole file is deleted, skipped
                    // lines included.
                    file.delete();
                    return true;
                }
            }
        });
    }
}
