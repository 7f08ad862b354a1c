// Stand-in endpoints of the coin part that no other part holds: exchanging the caller's diamonds for coins
// (GiftHttpProtocol /gift/exchangeCoin) at the rate the operator sets through setCoinsPerDiamond (none at first,
// and then the exchange is refused). Coins and diamonds are the "coin" and "diamond" kept in the user's info.
package stubserver;

import com.google.gson.JsonObject;

public class CoinEndpoints implements StubServer.Part {
    private static CoinEndpoints sInstance;
    private StubServer mServer;
    private int mCoinsPerDiamond;

    public static CoinEndpoints get() {
        return sInstance;
    }

    /** How many coins one diamond brings in the exchange. */
    public void setCoinsPerDiamond(int coins) {
        synchronized (mServer) {
            mCoinsPerDiamond = coins;
        }
    }

    @Override
    public void start(StubServer s) {
        sInstance = this;
        mServer = s;
        // All the caller's diamonds turn into coins.
        s.on("/gift/exchangeCoin", c -> {
            StubServer.User me = c.me();
            long diamond = me.info.has("diamond") ? me.info.get("diamond").getAsLong() : 0;
            long coin = me.info.has("coin") ? me.info.get("coin").getAsLong() : 0;
            if (mCoinsPerDiamond <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no exchange offered");
            }
            if (diamond <= 0) {
                throw new StubServer.Fail(StubServer.PARAMS_EXCEPTION, "no diamonds");
            }
            me.info.addProperty("diamond", 0);
            me.info.addProperty("coin", coin + diamond * mCoinsPerDiamond);
            return new JsonObject();
        });
    }

    @Override
    public void stop() {
    }
}
