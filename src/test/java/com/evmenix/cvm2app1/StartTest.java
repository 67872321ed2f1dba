/*
 * Tests app start-up under Robolectric with the StubServer backend. A first run must go from the
 * splash screen to login and load the appointment settings from the server. A splash screen that
 * is paused and resumed must still open the next screen exactly once. An application whose build
 * tags read "test-keys" must get no database and show a "Can't Open" dialog instead of starting a
 * service. The server is started once for the class.
 */
package com.evmenix.cvm2app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.evmenix.cvm2app1.view.LoginActivity;
import com.evmenix.cvm2app1.view.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void firstRunTakesOptionsAndEndsOnLogin() throws Exception {
        // Launcher.run returns the activities in the order they were started, so the first is the
        // splash screen and the last is where the flow ended.
        List<Activity> screens = Launcher.run(SplashActivity.class);
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).getClass());
        CVMMobilityApplication app = CVMMobilityApplication.getInstance();
        assertNotNull(app.getApiService());
        // 120 is the value StubServer serves, which shows the options reached appointmentSettings
        // during start-up.
        assertEquals(120, app.appointmentSettings.MinTimeBetweenConsecutiveAppointmentsSameService);
    }

    @Test
    public void splashResumedBeforeItEndsOpensTheNextScreenOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The pause and resume happen before either delay has run. This is the case that could
        // otherwise schedule the next screen twice.
        splash.pause().resume();
        Launcher.idle(6000); // the two delay tasks run one after the other, 2 s each
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each recorded start. A null second read therefore proves
        // only one screen was started.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** An application that sees a device whose build carries test keys. */
    public static class RootedDeviceApplication extends CVMMobilityApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // The tags are set before super.attachBaseContext, so the application's start-up code
            // already sees them.
            ShadowBuild.setTags("test-keys");
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = RootedDeviceApplication.class)
    public void rootedDeviceIsRefused() {
        // The device check runs at application start, so the database is never created.
        assertNull(CVMMobilityApplication.getInstance().getDatabase());
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't Open", shadowOf(dialog).getTitle().toString());
        // Besides the dialog, no service may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
