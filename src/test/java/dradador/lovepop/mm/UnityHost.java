/*
 * Plays the Unity side by hand against MainActivity and prints what a start and each requested
 * purchase produce, asserting nothing.
 */
package dradador.lovepop.mm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part of the start, which is not in this project: launches MainActivity as Android
 * does, then calls it as the game's scripts do. Not a test: run it with
 * mvn -q test -Dtest=UnityHost -Damounts=6,20
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() {
        // Routes every Log call, including the billing and Unity lines, to standard output, so the
        // run shows what MainActivity sent out.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("GetInitData: " + activity.GetInitData());
        // With no amounts property, this splits "" into one empty entry, which the check below
        // skips. "6, 20" gives "6" and "20" after trim, and "6,,20" skips the blank middle entry.
        for (String amount : System.getProperty("amounts", "").split(",")) {
            if (!amount.isEmpty()) activity.CallSdk(3, amount.trim());
        }
        // Runs any purchase work posted to the main looper before GetPayData is read.
        shadowOf(getMainLooper()).idle();
        System.out.println("GetPayData: " + activity.GetPayData());
        // Ends the lifecycle so the destroy path also runs.
        controller.destroy();
    }
}
