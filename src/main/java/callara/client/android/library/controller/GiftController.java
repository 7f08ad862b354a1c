/*
 * Lists gifts, ranks, received gifts and a user's gifts, and sends gifts and exchanges coins, all
 * through HttpGiftStore for a given account. Query methods go through runDataController, with
 * isNeedCache for both cache flags and a label plus their own arguments. sendGift and exchangeCoin
 * go through runCommandController with an error string resource. sendGift also posts a
 * GiftSendEvent for the receiving uid after its run. One instance is created lazily through a
 * holder class.
 */
package callara.client.android.library.controller;

import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.store.remote.HttpGiftStore;

import yourpet.client.android.corelibrary.EventBusUtil;

public class GiftController extends BaseControllers {
	/**
	 * The holder class defers creation to the first call, and class initialisation runs it once.
	 */
	public static GiftController getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Private so that only SingletonHolder can create the instance.
	 */
	private GiftController() {
		
	}
	private static class SingletonHolder {
		public static final GiftController INSTANCE = new GiftController();
	}
	/**
	 * The label and page arguments separate each page of the list. Unlike the face store,
	 * HttpGiftStore takes pageNum before pageSize.
	 */
	public Controller giftList(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, final Listener<GiftListBean> listener) {

		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "GiftList", pageNum, pageSize), account, listener, new ControllerRunnable<GiftListBean>() {

			@Override
			public GiftListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).giftList(controller.getTag(), pageNum,pageSize);
			}
		});
		
	}
	
	/**
	 * type is part of the cache params as well as the request, so each type and page pair is
	 * distinct.
	 */
	public Controller charmRank(final Account account, final boolean isNeedCache, final int type,final int pageNum, final int pageSize, final Listener<GiftRankListBean> listener) {
		
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "CharmRank", type, pageNum, pageSize), account, listener, new ControllerRunnable<GiftRankListBean>() {
 
			@Override
			public GiftRankListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).charmRank(controller.getTag(), type,pageNum,pageSize);
			}
		});
		
	}

	/**
	 * Matches charmRank with its own label, so the two ranks never share params.
	 */
	public Controller prideRank(final Account account, final boolean isNeedCache, final int type,final int pageNum, final int pageSize, final Listener<GiftRankListBean> listener) {
		
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PrideRank", type, pageNum, pageSize), account, listener, new ControllerRunnable<GiftRankListBean>() {
			
			@Override
			public GiftRankListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).prideRank(controller.getTag(), type,pageNum,pageSize);
			}
		});
		
	}

	/**
	 * Always asks for page 1 with size 3, so only the top three entries of the fans rank come
	 * back. Its label is separate from fansRank, and its params omit page arguments.
	 */
	public Controller userFansRank(final Account account, final boolean isNeedCache, final long uid,final Listener<GiftFansRankListBean> listener) {

		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserFansRank", uid), account, listener, new ControllerRunnable<GiftFansRankListBean>() {

			@Override
			public GiftFansRankListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid,1,3);
			}
		});

	}

	/**
	 * This is the paged form of the same store call that userFansRank uses with fixed arguments.
	 */
	public Controller fansRank(final Account account, final boolean isNeedCache, final long uid,final int pageNum, final int pageSize, final Listener<GiftFansRankListBean> listener) {
		
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "FansRank", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftFansRankListBean>() {

			@Override
			public GiftFansRankListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid,pageNum,pageSize);
			}
		});
		
	}
	
	/**
	 * Sends count gifts with id giftId to uid. onPostRun posts a GiftSendEvent carrying uid after
	 * super.onPostRun, whatever result was returned.
	 */
	public Controller sendGift(final Account account, final long uid, final int count, final long giftId, Listener<GiftSendBean> listener) {

		
		return runCommandController(account, listener, new ControllerRunnable<GiftSendBean>() {

			@Override
			public GiftSendBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpGiftStore.class).send(controller.getTag(), uid, count, giftId);
			}
			
			@Override
			public void onPostRun(Controller controller, GiftSendBean result) {
				super.onPostRun(controller, result);
				EventBusUtil.getInstance().getCommonEventBus().post(new GiftSendEvent(uid));
			};
		}, R.string.get_face_fail);
	}
	
    /**
     * Takes no arguments besides the controller tag, so every call is an identical request.
     */
    public Controller exchangeCoin(final Account account, Listener<GiftExchangeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GiftExchangeBean>() {

            @Override
            public GiftExchangeBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpGiftStore.class).exchangeCoin(controller.getTag());
            }
        }, R.string.exception_coin_exchange_fail);
    }

    /**
     * Keyed by uid and page arguments under the ReceiveGifts label.
     */
    public Controller receives(final Account account, final boolean isNeedCache, final long uid, final int pageNum, final int pageSize, final Listener<GiftReceiveListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ReceiveGifts", uid, pageNum, pageSize), account, listener,
                new ControllerRunnable<GiftReceiveListBean>() {
                    @Override
                    public GiftReceiveListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpGiftStore.class).receives(controller.getTag(), uid, pageNum, pageSize);
                    }
                });
    }

    /**
     * Returns the same GiftListBean type as giftList. Its params include uid under the MyGifts
     * label, so the two lists are kept apart.
     */
    public Controller getMyGifts(final Account account, final boolean isNeedCache, final long uid, final int pageNum, final int pageSize, final Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MyGifts", uid, pageNum, pageSize), account, listener,
                new ControllerRunnable<GiftListBean>() {
                    @Override
                    public GiftListBean run(Controller controller) {

                        return account.getHttpStoreManager().getStore(HttpGiftStore.class).getMyGifts(controller.getTag(), uid, pageNum, pageSize);
                    }
                });
    }
}
