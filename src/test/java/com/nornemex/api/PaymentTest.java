/*
 * Checks Payment.startPayment through a started game: after the main looper runs, only kind 2 has
 * reported to native, as paymentCB(2, 0), while kind 1 has reported nothing.
 */
package com.nornemex.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void onlyKindOneStaysWithTheHandlerAndTheRestReportAtOnce() {
        GameProcess.start();
        Payment.startPayment(2);
        Payment.startPayment(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("paymentCB(2, 0)"), GameProcess.nativeCalls("paymentCB"));
    }
}
