/*
 * Calls the payment library directly with a bare Activity and a charge JSON, and records every
 * PayResult its callback gets, in order, so results can be checked by index. The charge's channel
 * field picks the path. For alipay_app, the order string goes to a pay task and the result arrives
 * after further looper steps. For wechat_app, PaymentActivity is started, and the test builds it
 * from the recorded intent. An unknown channel or a charge that isn't JSON is answered at once,
 * with nothing started.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;
import com.zaltedex.paymax.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The payment library: the channel picked from the charge, each channel's run and its result. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * A thread-safe list, so results added while runUntil is polling are seen by the test.
     */
    private final List<PayResult> results = new CopyOnWriteArrayList<>();
    /**
     * The callback only appends, so the order of results matches the order of reports.
     */
    private final PaymaxCallback callback = results::add;

    private static Activity payer() {
        // A plain platform Activity, built and set up, is the screen the payment starts from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void assertResult(int index, int code, int channel) {
        assertEquals(code, results.get(index).getCode());
        assertEquals(channel, results.get(index).getChannel());
    }

    @Test
    public void aliPayHandsTheOrderToPayTaskAndEndsUnpaid() {
        PaymaxSDK.pay(payer(), "{\"channel\":\"alipay_app\",\"credential\":{\"alipay_app\":{\"orderInfo\":\"out_trade_no=pm7&total_fee=9.90\"}}}", callback);
        // The pay task answers after further looper steps, so the test waits for the first result
        // before checking it.
        Host.runUntil(() -> !results.isEmpty(), 5000);
        assertEquals(1, results.size());
        assertResult(0, PaymaxSDK.CODE_FAIL_CANCEL, PaymaxSDK.CHANNEL_ALIPAY);
        // The run ends as a cancel with third-party code 6001, and the order string from the
        // credential is logged unchanged under PayTask.
        assertEquals(6001, results.get(0).getThirdPartyCode());
        assertEquals("用户中途取消", results.get(0).getMessage());
        assertEquals("order: out_trade_no=pm7&total_fee=9.90", ShadowLog.getLogsForTag("PayTask").get(0).msg);
    }

    private ActivityController<PaymentActivity> wechatPay(String credential) {
        PaymaxSDK.pay(payer(), "{\"channel\":\"wechat_app\",\"credential\":{\"wechat_app\":" + credential + "}}", callback);
        // Robolectric only records the activity the library started, so PaymentActivity is built
        // here from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, started).setup();
        // The screen finishes itself during setup, after it has already reported its first result.
        assertTrue(screen.get().isFinishing());
        return screen;
    }

    @Test
    public void wechatPayRunsThroughPaymentActivityAndBackThereReportsACancel() {
        // the SDK takes the order and finds no WeChat on this device
        ActivityController<PaymentActivity> screen = wechatPay("{\"appid\":\"wx0d1e2f\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2017\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2\"}");
        // With no app to hand the order to, the first result is the not-installed error.
        assertEquals(1, results.size());
        assertResult(0, PaymaxSDK.CODE_ERROR_WX_NOT_INSTALL, PaymaxSDK.CHANNEL_WX);

        // Back on the finished screen still reports a cancel, making two results.
        screen.get().onBackPressed();
        assertEquals(2, results.size());
        assertResult(1, PaymaxSDK.CODE_FAIL_CANCEL, PaymaxSDK.CHANNEL_WX);

        // Destroyed, the screen ends the payment: opened again, it has nothing to report.
        screen.destroy();
        // A new PaymentActivity with no intent adds no result on back, so the count stays at two.
        Robolectric.buildActivity(PaymentActivity.class).setup().get().onBackPressed();
        assertEquals(2, results.size());

        // A credential holding only appid is refused as a charge parameter error, the third
        // result.
        wechatPay("{\"appid\":\"wx0d1e2f\"}");
        assertResult(2, PaymaxSDK.CODE_ERROR_CHARGE_PARAMETER, PaymaxSDK.CHANNEL_WX);
    }

    @Test
    public void unknownOrUnreadableChannelReportsAChannelError() {
        PaymaxSDK.pay(payer(), "{\"channel\":\"lakala_app\",\"credential\":{}}", callback);
        // The second charge is not JSON at all, so the channel cannot be read from it.
        PaymaxSDK.pay(payer(), "channel=alipay_app", callback);
        assertEquals(2, results.size());
        for (int i = 0; i < 2; i++) {
            assertResult(i, PaymaxSDK.CODE_ERROR_CHANNEL, PaymaxSDK.CHANNEL_NOT_SUPPORT);
        }
        // Both refusals are reported at once, and neither call starts a payment screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
