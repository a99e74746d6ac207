/*
 * Starts NightService through Host, with values saved under the keys onCreate reads. It checks the
 * overlay color, the dim and the window flags, the reuse of one view across starts, how
 * checkbox_value decides whether overlayLevel counts, and how long the screen receiver stays
 * registered. reset puts overlayLevel back to 35 and the other statics to 0 before each test.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.drameto.brightness.control.Service.NightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightServiceTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * commit writes synchronously, so the service's onCreate is sure to read these values.
     */
    private void store(int alpha, int r, int g, int b, int dim, boolean minimum) {
        Host.prefs().edit().putInt("alpha", alpha).putInt("alpha_r", r).putInt("alpha_g", g)
                .putInt("alpha_b", b).putInt("dim", dim).putBoolean("checkbox_value", minimum).commit();
    }

    @Test
    public void drawsStoredFilterAndAppliesEachStart() throws Exception {
        store(40, 255, 128, 0, 30, false);
        Host.context().startService(new Intent(Host.context(), NightService.class));
        Host.run();

        View overlay = Host.overlay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // 40 * 255 / 100 = 102 for the alpha, and dim 30 becomes 0.3.
        assertEquals(Color.argb(102, 255, 128, 0), Host.overlayColor());
        assertEquals(0.3f, params.dimAmount, 0.001f);
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Masking with the two flags checks that both are set, without fixing the others.
        assertEquals(flags, params.flags & flags);
        assertEquals(0, NightService.STATE);

        // These are set after onCreate copied the saved values, so r 255 and g 128 stay. a = 60
        // gives 60 * 255 / 100 = 153.
        NightService.a = 60;
        NightService.b = 255;
        NightService.dim = 50;
        Host.context().startService(new Intent(Host.context(), NightService.class));
        Host.run();
        // The second start reaches onStartCommand of the running service, which updates the same
        // view rather than adding another.
        assertSame(overlay, Host.overlay());
        assertEquals(Color.argb(153, 255, 128, 255), Host.overlayColor());
        assertEquals(0.5f, ((WindowManager.LayoutParams) overlay.getLayoutParams()).dimAmount, 0.001f);

        Host.context().stopService(new Intent(Host.context(), NightService.class));
        Host.run();
        assertNull(Host.overlay());
        assertEquals(1, NightService.STATE);
    }

    @Test
    public void menuLevelCountsOnlyWithMinimumBrightness() throws Exception {
        store(70, 0, 0, 255, 0, true);
        Host.context().startService(new Intent(Host.context(), NightService.class));
        Host.run();
        // With the box checked, overlayLevel 35 replaces the saved 70: 35 * 255 / 100 = 89.
        assertEquals(Color.argb(89, 0, 0, 255), Host.overlayColor());
        Host.context().stopService(new Intent(Host.context(), NightService.class));
        Host.run();

        // After the stop, the next start creates a new service whose onCreate reads the box as
        // unchecked, so the saved 70 gives 70 * 255 / 100 = 178.
        store(70, 0, 0, 255, 0, false);
        Host.context().startService(new Intent(Host.context(), NightService.class));
        Host.run();
        assertEquals(Color.argb(178, 0, 0, 255), Host.overlayColor());
    }

    @Test
    public void screenOnRestartsRunningFilterUntilItStops() throws Exception {
        Host.context().startService(new Intent(Host.context(), NightService.class));
        Host.run();
        NightService service = Host.service(NightService.class);

        Host.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.run();
        // The screen-on broadcast must leave the same service instance running with its overlay
        // still up.
        assertSame(service, Host.service(NightService.class));
        assertNotNull(Host.overlay());

        Host.context().stopService(new Intent(Host.context(), NightService.class));
        Host.run();
        // No receiver for unlock remains once onDestroy has unregistered it.
        assertTrue(shadowOf(Host.context()).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());
    }
}
