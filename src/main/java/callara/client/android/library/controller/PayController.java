/*
 * Starts the server calls for buying diamonds: the list of goods on sale and one order per way to
 * pay. Each public method hands a ControllerRunnable to runCommandController and returns the
 * Controller at once. The runnable asks the account's HttpServicesStore, passing the controller's
 * tag, and its answer reaches the listener. Alipay and WeChat orders share createOrder and differ
 * only in the pay-type code they send. The Unicom order uses its own store call and answers a
 * UnicomPayBean instead of a PrepaymentBean.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.store.remote.HttpServicesStore;

/**
 * Singleton for buying diamonds: the goods on sale and the orders for each way to pay. An order
 * only prepares a payment; the payment itself goes through the pay SDK (PayHandler).
 */
public class PayController extends BaseControllers {

    /**
     * Pay-type codes passed with an order to createPayOrder or createUnicomPayOrder; the number
     * alone tells the store which way to pay.
     */
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WECHAT = 2;
    private static final int PAY_TYPE_UNICOM = 3;

    /**
     * Holder class: INSTANCE is built the first time getInstance reads it, and class loading makes
     * that happen only once.
     */
    private static class SingletonHolder {
        public static final PayController INSTANCE = new PayController();
    }

    private PayController() {
    }

    public static PayController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looks the store up through the given account on each call, so every request goes through the
     * services of the account that asked.
     */
    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }

    public Controller getDiamondList(final Account account, Listener<GetDiamondListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetDiamondListBean>() {
            @Override
            public GetDiamondListBean run(Controller controller) {
                return store(account).getDiamondList(controller.getTag());
            }
        });
    }

    private Controller createOrder(final Account account, final String goodsId, final int payType, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                return store(account).createPayOrder(controller.getTag(), goodsId, payType);
            }
        });
    }

    public Controller createAliPayOrder(Account account, String goodsId, Listener<PrepaymentBean> listener) {
        return createOrder(account, goodsId, PAY_TYPE_ALIPAY, listener);
    }

    public Controller createWechatPayOrder(Account account, String goodsId, Listener<PrepaymentBean> listener) {
        return createOrder(account, goodsId, PAY_TYPE_WECHAT, listener);
    }

    public Controller createUnicomPayOrder(final Account account, final String goodsId, Listener<UnicomPayBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UnicomPayBean>() {
            @Override
            public UnicomPayBean run(Controller controller) {
                return store(account).createUnicomPayOrder(controller.getTag(), goodsId, PAY_TYPE_UNICOM);
            }
        });
    }
}
