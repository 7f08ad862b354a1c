// Stand-in endpoints for the services part of the app's servers that PetServicesEndpoints does not hold: what a user
// collects (UserHttpProtocol /user/collect, by the app's collect types: 1 help, 2 adopt, 3 mate, 5 shop), ...
// What users do is kept in memory; operator content starts empty and is added through the add* methods.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public class ServiceEndpoints implements StubServer.Part {
    private static ServiceEndpoints sInstance;
    private StubServer mServer;
    /** uid:type:targetId of what each user collected */
    private final Set<String> mCollects = new HashSet<>();

    public static ServiceEndpoints get() {
        return sInstance;
    }

    /** 1 when the user collected the item of this type, 2 when not (the app's isCollect). */
    int isCollect(long uid, int type, long targetId) {
        return mCollects.contains(uid + ":" + type + ":" + targetId) ? 1 : 2;
    }

    @Override
    public void start(StubServer s) {
        mServer = s;
        sInstance = this;
        s.on("/user/collect", c -> {
            mCollects.add(c.me().uid + ":" + c.num("type") + ":" + c.num("targetId"));
            return null;
        });
        s.on("/user/cancelCollectByTarget", c -> {
            mCollects.remove(c.me().uid + ":" + c.num("type") + ":" + c.num("targetId"));
            return null;
        });
    }

    @Override
    public void stop() {
    }
}
