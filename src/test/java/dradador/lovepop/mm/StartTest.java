/*
 * Checks MainActivity's start. The activity must become UnityPlayer's current activity, initialise
 * billing, and broadcast a home-screen shortcut unless the launcher already lists one titled Love
 * Pop. Broadcasts are read from Robolectric's application shadow. A ContentProvider registered
 * under the launcher settings authority decides whether a shortcut already exists. A shadow whose
 * init throws shows that a failed billing init stops neither the start nor the shortcut.
 */
package dradador.lovepop.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.egame.terminal.paysdk.EgamePay;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Billing whose init throws. */
    @Implements(EgamePay.class)
    public static class ShadowFailingInit {
        @Implementation
        protected static void init(Context context) {
            throw new IllegalStateException("no billing");
        }
    }

    /** A launcher that lists one shortcut, titled with the app's name. */
    public static class Launcher extends ContentProvider {
        /**
         * Returning true reports the provider as loaded, so Robolectric.setupContentProvider can
         * bring it up.
         */
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, and the row below has two values. A
            // query must therefore name exactly two columns, or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the first selection argument is read, so a null or empty args array throws. Any
            // other title gives an empty cursor, as if the launcher had no such shortcut.
            if ("Love Pop".equals(args[0])) cursor.addRow(new Object[] {"Love Pop", null});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static List<Intent> broadcasts() {
        // ShadowApplication records every broadcast the app sends during the test, in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void startInitialisesBilling() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertSame passes only if the create reached the point where UnityPlayer.currentActivity
        // is set to this activity.
        assertSame(activity, UnityPlayer.currentActivity);
        // EgamePay.init only logs here, and a successful init leaves GetInitData reading "ture".
        assertEquals("ture", activity.GetInitData());
    }

    @Test
    @Config(shadows = ShadowFailingInit.class)
    public void failedInitLeavesInitDataNull() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The throw from init must be caught inside the start. The activity is still built,
        // GetInitData stays null instead of "ture", and the shortcut broadcast is still sent.
        assertNull(activity.GetInitData());
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void startAddsShortcut() {
        // No launcher provider is registered here, so nothing reports an existing shortcut and
        // exactly one install broadcast is expected.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, broadcasts().size());
        Intent shortcut = broadcasts().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Love Pop", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Because the default is true, this fails both when the extra is missing and when it is
        // true.
        assertFalse(shortcut.getBooleanExtra("duplicate", true));
        // The shortcut must relaunch MainActivity as a main entry point.
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is named as a drawable resource in the app's own package.
        assertEquals("dradador.lovepop.mm:drawable/ic_launcher", icon.resourceName);
    }

    @Test
    public void startAddsNoShortcutThatLauncherHas() {
        // Registers Launcher at the authority the start must query. Its row for Love Pop means a
        // shortcut already exists, so no broadcast may be sent.
        Robolectric.setupContentProvider(Launcher.class, "com.android.launcher.settings");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void quitDestroysActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Ending the lifecycle must leave the activity destroyed without throwing.
        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
