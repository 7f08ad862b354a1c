/*
 * Loads the occupation catalogue, a list of groups each holding occupations, and serves it from a
 * shared in-memory cache. The catalogue lives in occupation.json under the app files directory.
 * copyJobsResource seeds that file from the bundled asset, and checkOccupationUpdate overwrites it
 * with a server copy; reads fall back to the asset when the file check fails.
 * getOccupationListSync parses the JSON and stores the result under a fixed memory key, which
 * getOccupationList and getOccupationById read first. Public methods return a Controller at once
 * and report through callNext, callComplete or callError from a background runnable.
 */
package callara.client.android.library.controller;

import com.google.gson.reflect.TypeToken;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.utils.PetStringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import yourpet.client.android.corelibrary.GsonUtils;

public class OccupationController extends BaseControllers {

    private static class SingletonHolder {
        public static final OccupationController INSTANCE = new OccupationController();
    }

    private OccupationController() {}

    public static OccupationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * These three helpers share one memory cache key. The stored value is the parsed group list,
     * cast back without a type check.
     */
    private List<OccupationInfoBean> getOccupationListFromMemory() {
        return (List<OccupationInfoBean>) HttpMemoryCacheManager.getInstance().get("BusinessControllers.OccupationInfos");
    }

    private void saveOccupationListToMemory(List<OccupationInfoBean> data) {
        HttpMemoryCacheManager.getInstance().save("BusinessControllers.OccupationInfos", data);
    }

    private void clearOccupationListToMemory() {
        HttpMemoryCacheManager.getInstance().remove("BusinessControllers.OccupationInfos");
    }

    /**
     * Downloads the list, writes it to occupation.json, then calls getOccupationList with reload
     * set and no listener so the memory entry is replaced. getOccupationList only posts its work
     * and returns, so this controller can report true before the cache holds the new list.
     */
    public Controller checkOccupationUpdate(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    OccupationListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getOccupationList(null);
                    File tmp = new File(BaseApplication.app.getFilesDir(), "occupation.json");
                    FileUtils.writeStringToFile(tmp, GsonUtils.getInstance().parseIfNull(result.occupationList));
                    OccupationController.getInstance().getOccupationList(account, true, null);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    // A ClientException is passed on as it is; any other failure, file I/O
                    // included, is wrapped, so the listener gets a ClientException either way.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    /**
     * Copies the bundled asset into the files directory only when checkFile reports false for the
     * target. Exceptions are swallowed, and closeQuietly accepts the null stream left behind when
     * opening fails.
     */
    public void copyJobsResource() {
        File tmp = new File(BaseApplication.app.getFilesDir(), "occupation.json");
        if (!callara.client.android.utils.java.FileUtils.checkFile(tmp)) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = BaseApplication.app.getAssets().open("occupation.json");
                os = new BufferedOutputStream(new FileOutputStream(tmp));
                IOUtils.copy(is, os);
            } catch (Exception e) {
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
        }
    }

    public Controller getOccupationList(final Account account, final boolean isReload, Listener<OccupationListResultBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A reload reads the file again instead of the cached list.
                List<OccupationInfoBean> occyoationBeans = isReload ? null : getOccupationListFromMemory();
                // The loader gets the same flag, so a reload also removes the memory entry before
                // reading the file.
                if (occyoationBeans == null) {
                    occyoationBeans = getOccupationListSync(isReload);
                }

                // The loader returns an empty list, not null, when reading or parsing throws. That
                // case still reaches callNext, with an empty catalogue and positions 0 and -1.
                if (occyoationBeans != null) {
                    // These are the defaults when the account's occupation is not found: first
                    // group, no item. A match at group 2, item 3 would report 2 and 3.
                    int initPosition1 = 0;
                    int initPosition2 = -1;
                    // stop at the first occupation matching the account's
                    outer:
                    for (int i = 0; i < occyoationBeans.size(); i++) {
                        OccupationInfoBean infoBean = occyoationBeans.get(i);
                        for (int x = 0; x < infoBean.occupations.size(); x++) {
                            OccupationBean occupationBean = infoBean.occupations.get(x);
                            // Every group's occupations list must be non-null here;
                            // getOccupationByIdSync, by contrast, skips null lists.
                            if (occupationBean.id == account.getOccupation()) {
                                initPosition1 = i;
                                initPosition2 = x;
                                break outer;
                            }
                        }
                    }

                    OccupationListResultBean occupationListResultBean = new OccupationListResultBean();
                    occupationListResultBean.occyoationBeans = occyoationBeans;
                    occupationListResultBean.initPosition1 = initPosition1;
                    occupationListResultBean.initPosition2 = initPosition2;

                    callNext(controller, occupationListResultBean);
                    callComplete(controller);
                } else {
                    // Reached only when the loader or the memory entry yields null.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });

        return controller;
    }

    /**
     * With isReload false it reuses the memory entry if one exists. With true it removes the entry
     * first, so the file is parsed again.
     */
    private List<OccupationInfoBean> getOccupationListSync(boolean isReload) {
        try {
            List<OccupationInfoBean> occyoationBeans = null;
            if (isReload) {
                clearOccupationListToMemory();
            } else {
                occyoationBeans = getOccupationListFromMemory();
            }

            if (occyoationBeans == null) {
                String str;
                File tmp = new File(BaseApplication.app.getFilesDir(), "occupation.json");
                // Prefers the copy in the files directory and reads the bundled asset directly,
                // without copying it, when checkFile reports false.
                if (callara.client.android.utils.java.FileUtils.checkFile(tmp)) {
                    str = FileUtils.readFileToString(tmp);
                } else {
                    str = IOUtils.toString(BaseApplication.app.getAssets().open("occupation.json"));
                }
                // The text is trimmed, then parsed as a LinkedList of groups; whatever the parser
                // returns is stored in the memory cache.
                occyoationBeans = (List<OccupationInfoBean>) GsonUtils.getInstance().parse(new TypeToken<LinkedList<OccupationInfoBean>>(){}.getType(), str.trim());
                saveOccupationListToMemory(occyoationBeans);
            }
            return occyoationBeans;
        } catch (Exception e) {
            e.printStackTrace();
            // A read or parse failure is printed and mapped to a new empty list. That list is not
            // cached, so the next call tries the load again.
            return new ArrayList<OccupationInfoBean>();
        }
    }

    /**
     * Looks up one occupation on the IO queue. When nothing matches, it reports the same error
     * message resource as getOccupationList.
     */
    public Controller getOccupationById(final Account account, final long occupationId, Listener<OccupationBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                OccupationBean bean = getOccupationByIdSync(occupationId);
                if (bean != null) {
                    callNext(controller, bean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });

        return controller;
    }

    private OccupationBean getOccupationByIdSync(long occupationId) {
        // A negative id returns null at once; zero is searched like any other id.
        if (occupationId < 0) {
            return null;
        }

        List<OccupationInfoBean> occyoationBeans = getOccupationListFromMemory();
        if (occyoationBeans == null) {
            occyoationBeans = getOccupationListSync(false);
        }

        if (occyoationBeans == null) {
            return null;
        }

        // Returns the first occupation with this id, searching groups in list order; groups whose
        // occupations list is null are skipped.
        for (OccupationInfoBean infoBean : occyoationBeans) {
            List<OccupationBean> occupationBeans = infoBean.occupations;
            if (occupationBeans != null) {
                for (OccupationBean bean : occupationBeans) {
                    if (occupationId == bean.id) {
                        return bean;
                    }
                }
            }
        }

        return null;
    }

}
