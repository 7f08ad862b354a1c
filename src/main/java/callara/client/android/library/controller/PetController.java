/*
 * Runs an account's pet requests against its HttpPetStore through the runCommandController and
 * runDataController helpers. A command that changes a pet takes the pet the store answers and
 * writes it into the login account from AccountManager when the uids match, then stores that
 * account back. Its onPostRun then posts events on the common event bus. Field updates go through
 * updatePet with a small JsonObject built by change, to which the pet id is added. Reads pass
 * ControllerCacheParams whose name and keys set the cache entry, so different pets, races or page
 * sizes get separate entries.
 */
package callara.client.android.library.controller;

import com.google.gson.JsonObject;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.store.remote.HttpPetStore;

import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton for the account's pets and their records. Each change the server takes is applied to
 * the stored login account's pet list and announced on the common event bus.
 */
public class PetController extends BaseControllers {

    /**
     * Holder class: the single instance is made on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    private PetController() {
    }

    public static PetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looks the store up through the given account on each call, so requests use the services of
     * the account that asked.
     */
    private static HttpPetStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpPetStore.class);
    }

    /** Puts the pet into the stored login account's list, replacing the one with its id, or adding it last. */
    private static void saveToLoginAccount(Account account, PetBean pet) {
        // The edits below are made on the instance returned here and only reach the stored login
        // account through updateToLoginAccount.
        Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
        // Only when the request's account is the one logged in; for another account, or with
        // nobody logged in, the stored pets are left alone and only the server changes.
        if (loginAccount != null && loginAccount.getUid() == account.getUid()) {
            List<PetBean> pets = loginAccount.getPets();
            boolean replaced = false;
            // The loop keeps going after a match, so every entry with the id is replaced. Example:
            // pets with ids 3 and 7 and a saved pet 7 end as 3 and the new 7, while a saved pet 9
            // is added as the third entry.
            for (int i = 0; i < pets.size(); i++) {
                if (pets.get(i).id == pet.id) {
                    pets.set(i, pet);
                    replaced = true;
                }
            }
            if (!replaced) {
                pets.add(pet);
            }
            // The list is set back on the account before updateToLoginAccount writes it.
            loginAccount.setPets(pets);
            loginAccount.updateToLoginAccount();
        }
    }

    public Controller addPet(final Account account, final String name, final String icon, final int gender, final long breedId,
                             final String birthday, final String goHomeTime, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The pet stored locally is the one addPet returns, not one built from the
                // arguments.
                PetBean pet = store(account).addPet(controller.getTag(), name, icon, gender, breedId, birthday, goHomeTime);
                saveToLoginAccount(account, pet);
                // run has no false result: it either returns true or ends by an exception from the
                // store call.
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted from onPostRun, after run has already written the pet into the login
                // account.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
            }
        });
    }

    public Controller delPet(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The local copy changes only after the server call returns, so a delete that
                // throws leaves the stored pets as they were.
                store(account).delPet(controller.getTag(), petId);
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                if (loginAccount != null && loginAccount.getUid() == account.getUid()) {
                    loginAccount.delPet(petId);
                    loginAccount.updateToLoginAccount();
                }
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
            }
        });
    }

    /**
     * Sends the changes of one pet; the pet the server answers replaces the account's copy. Posts
     * AccountPetInfoChangeEvent, then the given events that are not null.
     */
    private Controller updatePet(final Account account, final long petId, final JsonObject changes, Listener<Boolean> listener,
                                 final Object... events) {
        // The pet id rides in the same JSON object as the changes; a name change sends
        // {"name":"Tom","petId":5} for pet 5. The object is filled in here, on the caller's
        // thread, before the request is run.
        changes.addProperty("petId", petId);
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The whole changes object goes as one JSON string, and the pet the store answers
                // replaces the stored copy with that id.
                PetBean pet = store(account).updatePet(controller.getTag(), changes.toString());
                saveToLoginAccount(account, pet);
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                // The extra events follow AccountPetInfoChangeEvent in the order given; a null
                // entry lets a caller pass an event only in some cases, as updatePetBreed does
                // with the food event.
                for (Object event : events) {
                    if (event != null) {
                        EventBusUtil.getInstance().getCommonEventBus().post(event);
                    }
                }
            }
        });
    }

    /**
     * Builds the one-property object updatePet needs. A Number keeps its numeric JSON form; any
     * other value is cast to String, so only Numbers and Strings can be passed.
     */
    private static JsonObject change(String key, Object value) {
        JsonObject changes = new JsonObject();
        if (value instanceof Number) {
            changes.addProperty(key, (Number) value);
        } else {
            changes.addProperty(key, (String) value);
        }
        return changes;
    }

    public Controller updatePetName(Account account, long petId, String name, Listener<Boolean> listener) {
        return updatePet(account, petId, change("name", name), listener);
    }

    public Controller updatePetGender(Account account, long petId, int gender, int sterilization, Listener<Boolean> listener) {
        // Gender and sterilization go in one request, so the server gets both together.
        JsonObject changes = change("gender", gender);
        changes.addProperty("sterilization", sterilization);
        return updatePet(account, petId, changes, listener);
    }

    public Controller updatePetBirthday(Account account, long petId, String birthday, Listener<Boolean> listener) {
        return updatePet(account, petId, change("birthday", birthday), listener);
    }

    public Controller updateGoHomeTime(Account account, long petId, String goHomeTime, Listener<Boolean> listener) {
        return updatePet(account, petId, change("goHomeTime", goHomeTime), listener);
    }

    /** The url is the uploaded icon; the local path is the picked file it came from. */
    public Controller updatePetIcon(Account account, long petId, String localPath, String url, Listener<Boolean> listener) {
        return updatePet(account, petId, change("icon", url), listener);
    }

    /**
     * A breed of another race drops the pet's food and notices on the server (food and notices
     * belong to one race), so then the food is announced as cleared and the notices as deleted.
     */
    public Controller updatePetBreed(Account account, long petId, PetFoodBean food, PetBreedBean breed, Listener<Boolean> listener) {
        // Reads the pet from the account passed in, as it was before this change; a pet that is
        // not found, or that has no breed, is handled as a race change.
        PetBean pet = account.getPet(petId);
        if (pet != null && pet.breed != null && pet.breed.raceId == breed.raceId) {
            return updatePet(account, petId, change("breedId", breed.id), listener);
        }
        // On a race change the notice event is always posted, and the food event only when the
        // caller passes a food; that event then carries null food. Example: moving from raceId 1
        // to raceId 2 with food set posts AccountPetInfoChangeEvent, PetNoticeDeleteEvent, then
        // AccountPetFoodChangeEvent(petId, null).
        return updatePet(account, petId, change("breedId", breed.id), listener, new PetNoticeDeleteEvent(petId),
                food == null ? null : new AccountPetFoodChangeEvent(petId, null));
    }

    /** Nothing is sent when the new food is the pet's current one. */
    public Controller updatePetFood(final Account account, final long petId, final PetFoodBean oldFood, final PetFoodBean food,
                                    Listener<Boolean> listener) {
        // Same food id: the listener still gets start, a true result and completion, in that
        // order, with no request and no events. If either food is null, the request is always
        // sent.
        if (oldFood != null && food != null && oldFood.id == food.id) {
            Controller controller = new Controller(account, listener);
            callStart(controller);
            callNext(controller, true);
            callComplete(controller);
            return controller;
        }
        // No food is sent as foodId 0; the event carries the new food, or null when the food is
        // cleared.
        return updatePet(account, petId, change("foodId", food == null ? 0 : food.id), listener,
                new AccountPetFoodChangeEvent(petId, food));
    }

    /** Nothing is sent when the weight did not change. */
    public Controller updatePetWeight(Account account, long petId, int oldWeight, int weight, Listener<Boolean> listener) {
        // Same weight: the listener gets start, true and completion as if the update had run, with
        // no request and no AccountPetWeightChangeEvent.
        if (oldWeight == weight) {
            Controller controller = new Controller(account, listener);
            callStart(controller);
            callNext(controller, true);
            callComplete(controller);
            return controller;
        }
        return updatePet(account, petId, change("weight", weight), listener, new AccountPetWeightChangeEvent(petId, weight));
    }

    public Controller getPetDetail(final Account account, boolean needCache, final long petId, Listener<GetPetDetailBean> listener) {
        // needCache is passed for both cache flags; the entry is keyed by "PetDetail" and the pet
        // id, so each pet has its own entry.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PetDetail", petId), account, listener,
                new ControllerRunnable<GetPetDetailBean>() {
                    @Override
                    public GetPetDetailBean run(Controller controller) {
                        return store(account).getPetDetail(controller.getTag(), petId);
                    }
                });
    }

    public Controller getPetRaces(final Account account, boolean needCache, Listener<GetPetRacesBean> listener) {
        // One entry, keyed by name only, since the request takes no argument.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PetRaces"), account, listener,
                new ControllerRunnable<GetPetRacesBean>() {
                    @Override
                    public GetPetRacesBean run(Controller controller) {
                        return store(account).getPetRaces(controller.getTag());
                    }
                });
    }

    public Controller getHotPetRaces(final Account account, boolean needCache, final int raceId, Listener<GetHotPetBreedsBean> listener) {
        // Keyed by raceId, so each race keeps its own list of hot breeds.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HotPetBreeds", raceId), account, listener,
                new ControllerRunnable<GetHotPetBreedsBean>() {
                    @Override
                    public GetHotPetBreedsBean run(Controller controller) {
                        return store(account).getHotPetBreeds(controller.getTag(), raceId);
                    }
                });
    }

    public Controller getPetFoodList(final Account account, boolean needCache, final int raceId, Listener<GetPetFoodListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "PetFoodList", raceId), account, listener,
                new ControllerRunnable<GetPetFoodListBean>() {
                    @Override
                    public GetPetFoodListBean run(Controller controller) {
                        return store(account).getPetFoodList(controller.getTag(), raceId);
                    }
                });
    }

    public Controller getPetFoodDetail(final Account account, final int foodId, Listener<PetFoodBean> listener) {
        // Passes no ControllerCacheParams, unlike the other reads in this class.
        return runDataController(null, account, listener, new ControllerRunnable<PetFoodBean>() {
            @Override
            public PetFoodBean run(Controller controller) {
                return store(account).getPetFoodDetail(controller.getTag(), foodId);
            }
        });
    }

    /** Only the first page (time 0) is cached. */
    public Controller getUserRecordList(final Account account, boolean needCache, final long petId, final int pageSize, final long time,
                                        Listener<GetUserRecordListBean> listener) {
        // For time 5000 cache is false even when needCache is true. The key holds pet id and page
        // size but not time, so caching later pages would put them in the first page's entry.
        boolean cache = needCache && time == 0;
        return runDataController(new ControllerCacheParams(cache, cache, "PetRecordList", petId, pageSize), account, listener,
                new ControllerRunnable<GetUserRecordListBean>() {
                    @Override
                    public GetUserRecordListBean run(Controller controller) {
                        return store(account).getUserRecordList(controller.getTag(), petId, pageSize, time);
                    }
                });
    }

    public Controller petRecordEventList(final Account account, final long petId, Listener<PetEventListBean> listener) {
        // Both cache flags are always true here; the caller has no say.
        return runDataController(new ControllerCacheParams(true, true, "PetRecordEventList", petId), account, listener,
                new ControllerRunnable<PetEventListBean>() {
                    @Override
                    public PetEventListBean run(Controller controller) {
                        return store(account).petRecordEventList(controller.getTag(), petId);
                    }
                });
    }

    private Controller petRecordAdd(final Account account, final long petId, final int type, final String content, final String icon,
                                    Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {
            @Override
            public PetRecordBean run(Controller controller) {
                // icon is null for text records.
                return store(account).petRecordAdd(controller.getTag(), petId, type, content, icon);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                super.onPostRun(controller, result);
                // The event carries the record returned by run, together with the pet id.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    public Controller petRecordAddText(Account account, long petId, String content, Listener<PetRecordBean> listener) {
        return petRecordAdd(account, petId, PetRecordBean.TYPE_TEXT, content, null, listener);
    }

    public Controller petRecordAddEvent(Account account, long petId, PetEventBean event, Listener<PetRecordBean> listener) {
        // An event record sends only the content and icon of the chosen PetEventBean.
        return petRecordAdd(account, petId, PetRecordBean.TYPE_EVENT, event.content, event.icon, listener);
    }

    public Controller petRecordDel(final Account account, final PetBean pet, final PetRecordBean record, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Unlike the other commands, the result is the store's answer and is not forced to
                // true.
                return store(account).petRecordDel(controller.getTag(), pet.id, record.recordId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted without looking at result.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordDelEvent(pet.id, record));
            }
        });
    }
}
