/*
 * Drives MainActivity's purchase entry point CallSdk as the game would, then checks what reaches
 * EgamePay.pay and what goes back to Unity. A Robolectric shadow replaces pay so that it records
 * each parameter map and answers paySuccess. Tests without that shadow get the payFailed answer
 * instead. Each test builds a fresh activity and reads Unity messages back from ShadowLog under
 * the tag Unity.
 */
package dradador.lovepop.mm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Billing that takes every payment: tests alone answer paid. */
    @Implements(EgamePay.class)
    public static class ShadowPaidEgamePay {
        /**
         * Holds the parameter maps passed to pay, in call order. It is static, so it outlives a
         * test and must be cleared before each one.
         */
        static final List<Map<String, String>> asked = new ArrayList<>();

        @Implementation
        protected static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
            asked.add(params);
            // The listener is answered on the caller's thread before pay returns, so the result
            // needs no looper step from here.
            listener.paySuccess(params);
        }
    }

    private MainActivity activity;

    @Before
    public void start() {
        // Without this, maps from an earlier test would sit at index 0.
        ShadowPaidEgamePay.asked.clear();
        // setup() runs create, start and resume, so the activity's start work is done before a
        // test calls it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> toUnity() {
        // UnityPlayer logs each UnitySendMessage under the tag Unity as "UnitySendMessage
        // object.method(message)", so this returns the messages in the order they were sent.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    @Config(shadows = ShadowPaidEgamePay.class)
    public void paidPurchaseTellsUnity() {
        // Request 3 with amount "6": the asserts below expect alias 5017848 and description 36个钻石
        // in the pay map, with the amount echoed back to MgtAndroidSDK.CallBackAndroidSdk.
        activity.CallSdk(3, "6");
        assertEquals("5017848", ShadowPaidEgamePay.asked.get(0).get("toolsAlias"));
        assertEquals("36个钻石", ShadowPaidEgamePay.asked.get(0).get("toolsDesc"));
        assertEquals("ture", activity.GetPayData());
        assertEquals(List.of("UnitySendMessage MgtAndroidSDK.CallBackAndroidSdk(6)"), toUnity());
    }

    @Test
    public void unpaidPurchaseTellsUnityNothing() {
        // With no shadow, EgamePay.pay answers payFailed. GetPayData still reads "ture", so it
        // marks that a purchase was asked for, not that it was paid, and only a success sends a
        // message to Unity.
        activity.CallSdk(3, "6");
        assertEquals("ture", activity.GetPayData());
        assertTrue(toUnity().isEmpty());
    }

    @Test
    @Config(shadows = ShadowPaidEgamePay.class)
    public void otherRequestsStartNothing() {
        // Only request code 3 with a known amount starts a purchase. Amount 5 and code 2 start
        // none, and GetPayData stays null.
        activity.CallSdk(3, "5");
        activity.CallSdk(2, "6");
        // Idling runs anything the calls posted to the main looper, so the asserts also cover
        // queued work.
        shadowOf(getMainLooper()).idle();
        assertNull(activity.GetPayData());
        assertTrue(ShadowPaidEgamePay.asked.isEmpty());
        // A non-numeric amount, or no amount at all, makes CallSdk throw NumberFormatException to
        // its caller.
        assertThrows(NumberFormatException.class, () -> activity.CallSdk(3, "six"));
        assertThrows(NumberFormatException.class, () -> activity.CallSdk(3));
    }

    @Test
    @Config(shadows = ShadowPaidEgamePay.class)
    public void eachPurchaseKeepsItsItemAndAmount() throws InterruptedException {
        // The calls come from a separate thread, as the game's would. The two purchases must not
        // overwrite each other's item or amount.
        Thread game = new Thread(() -> {
            activity.CallSdk(3, "6");
            activity.CallSdk(3, "20");
        });
        game.start();
        game.join();
        // Work the game thread posted to the main looper runs only when the looper is idled, so
        // this step must come after join and before the asserts.
        shadowOf(getMainLooper()).idle();
        assertEquals("5017848", ShadowPaidEgamePay.asked.get(0).get("toolsAlias"));
        // Amount 20 maps to alias 5017850, and both the pay calls and the Unity messages keep
        // request order.
        assertEquals("5017850", ShadowPaidEgamePay.asked.get(1).get("toolsAlias"));
        assertEquals(List.of("UnitySendMessage MgtAndroidSDK.CallBackAndroidSdk(6)",
                "UnitySendMessage MgtAndroidSDK.CallBackAndroidSdk(20)"), toUnity());
    }
}
