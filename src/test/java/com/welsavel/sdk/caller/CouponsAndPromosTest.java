/*
 * Calls the promos request classes directly with the test acting as their caller, after starting
 * the SDK with PromosManager alone. Each test builds a request from numeric ids, makes it with an
 * SdkCaller.Result, blocks on await() for the response, and checks fields of the returned coupon
 * or promo.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.promos.PromosManager;
import com.welsavel.sdk.promos.coupon.CouponRequest;
import com.welsavel.sdk.promos.coupon.CouponResponse;
import com.welsavel.sdk.promos.promo.PromoRequest;
import com.welsavel.sdk.promos.promo.PromoResponse;
import com.welsavel.testsupport.SdkCaller;
import com.welsavel.testsupport.SdkCaller.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's coupon and promo instance requests, with a test as their caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponsAndPromosTest {

    @Test
    public void fetchesAPromotionsCoupon() {
        WelsavelSdk sdk = SdkCaller.start(new PromosManager());

        Result<CouponResponse> coupon = new Result<>();
        // The request is bound to the started SDK instance; Result collects the asynchronous
        // response.
        new CouponRequest(sdk, 9001L, 1L).make(coupon);
        assertEquals("PERK9001", coupon.await().getCoupon().getCode());
        // After await() has returned, the same response is read straight from the Result's field.
        assertEquals("12/31/2027", coupon.response.getCoupon().getEndDate());
    }

    @Test
    public void retrievesAPromotionsLocalInstance() {
        WelsavelSdk sdk = SdkCaller.start(new PromosManager());

        Result<PromoResponse> promo = new Result<>();
        // The extra int argument appears to filter instances; the answer holds one local instance,
        // for store 302.
        new PromoRequest(sdk, 9002L, 25, 2L).make(promo);
        assertEquals("Free shipping", promo.await().getPromo().getProdName());
        assertEquals(1, promo.response.getPromo().getPis().size());
        // getStoreId returns a boxed value, so it is cast to int to pick the int overload of
        // assertEquals.
        assertEquals(302, (int) promo.response.getPromo().getPis().get(0).getStoreId());
    }
}
