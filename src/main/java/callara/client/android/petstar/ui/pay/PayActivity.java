/*
 * Lets the user pay for one goods id through one of three channels, then waits for the payment
 * outcome. Each channel click hands any earlier pending order request to cancelController and asks
 * PayController for a new order while a progress dialog is shown. A successful order either goes
 * to PayHandler with its token or opens the returned HTML in a web view. A fresh key is stored in
 * the static sLastPayKey before each payment, and success or failure events from the common event
 * bus are acted on only when their key matches it.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class PayActivity extends PetstarActivity {

    /**
     * Static, so the value is shared by all instances. It is replaced with System.nanoTime()
     * before each payment starts and compared with event.payKey in the success and failure
     * handlers, so events carrying any other key are ignored.
     */
    private static long sLastPayKey;

    private String mGoodsId;
    /**
     * Holds the request handle from the current order's onStart. It is set to null in onNext
     * before the dialog is dismissed, so the dismiss listener then has no finished request to
     * cancel.
     */
    private Controller mOrderController;

    /**
     * The caller only receives RESULT_OK after a matching PaySuccessEvent. A null activity makes
     * this do nothing.
     */
    public static void launch(Activity activity, String goodsId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("goodsId", goodsId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoodsId = getIntent().getStringExtra("goodsId");
        // A missing or empty goods id finishes the page before the layout is inflated, so no
        // channel can be tapped without an id.
        if (TextUtils.isEmpty(mGoodsId)) {
            finish();
        } else {
            setContentView(R.layout.activity_pay);
            initTitleBar();
            initView();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The three @Subscribe handlers only receive events between this registration and the
        // unregister call in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pay_method_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {

        findViewById(R.id.alipay_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                createAlipayOrder();
            }
        });
        findViewById(R.id.wechatpay_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                createWechatPayOrder();
            }
        });
        findViewById(R.id.unicompay_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                createUnicomPayOrder();
            }
        });
    }

    private void createAlipayOrder() {
        // Cancelling first means a second tap does not leave the first tap's request running
        // alongside the new one.
        cancelController(mOrderController);
        PayController.getInstance().createAliPayOrder(getLoginAccount(), mGoodsId,
                new Listener<PrepaymentBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mOrderController = controller;
                        // Whenever the progress dialog is dismissed, the listener cancels whatever
                        // request mOrderController holds at that moment.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mOrderController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, PrepaymentBean result) {
                        // This is cleared before dismissDialog. Dismissing fires the listener
                        // above, which would otherwise cancel a request that has already delivered
                        // its result.
                        mOrderController = null;
                        getDialogModule().dismissDialog();

                        // The same value is passed to PayHandler.pay, and the event handlers below
                        // compare event.payKey against it.
                        sLastPayKey = System.nanoTime();
                        PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();

                        // On error the page stays open, with the detail shown as a toast and
                        // logged, so another attempt or another channel can be tried.
                        ToastUtils.show(getContext(), error.getDetail());
                        ServerLogUtils.e("Pay", "alipay order fail:" + error.getDetail(), error.getException());
                    }
                });
    }

    private void createWechatPayOrder() {
        cancelController(mOrderController);
        PayController.getInstance().createWechatPayOrder(getLoginAccount(), mGoodsId,
                new Listener<PrepaymentBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mOrderController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mOrderController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, PrepaymentBean result) {
                        mOrderController = null;
                        getDialogModule().dismissDialog();

                        sLastPayKey = System.nanoTime();
                        PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();

                        ToastUtils.show(getContext(), error.getDetail());
                        ServerLogUtils.e("Pay", "wechat order fail:" + error.getDetail(), error.getException());
                    }
                });
    }

    /**
     * Unlike the other two channels, the result here is HTML shown in PublicWebViewActivity rather
     * than a token passed to PayHandler.
     */
    private void createUnicomPayOrder() {
        cancelController(mOrderController);
        PayController.getInstance().createUnicomPayOrder(getLoginAccount(), mGoodsId,
                new Listener<UnicomPayBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mOrderController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mOrderController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, UnicomPayBean result) {
                        mOrderController = null;
                        getDialogModule().dismissDialog();

                        // The key is still replaced even though PayHandler is not called, so
                        // events keyed to an earlier payment no longer match.
                        sLastPayKey = System.nanoTime();
                        PublicWebViewActivity.launchHtml(getActivity(), result.htmlStr, PetStringUtil.getString(R.string.pay_unicom_title));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();

                        ToastUtils.show(getContext(), error.getDetail());
                        ServerLogUtils.e("Pay", "unicom order fail:" + error.getDetail(), error.getException());
                    }
                });
    }

    /**
     * Only a success whose key equals the latest stored key sets RESULT_OK and closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2165));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2166));
            finish();
        }
    }

    /**
     * Close events carry no key check: any PayCloseEvent on the bus finishes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        finish();
    }
}
