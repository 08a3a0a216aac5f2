/*
 * Runs the app end to end against a local server started through AppDriver. It grants two runtime
 * permissions, opens the logo screen, and follows each screen it starts: through the slide pages,
 * past the experience button and into the tab host. Each screen is printed with its class name and
 * visible texts. The server is started inside the test and stopped in tearDown, so it is stopped
 * even when a step throws.
 */
package cn.caltania.hypertension;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.caltania.hypertension.activity.LogoActivity;

/**
 * The start command (README): the server stand-in, then the app from its launcher, printing each
 * screen it reaches with its visible texts. mvn -B test -Dtest=StartApp
 */
@RunWith(HypertensionTestRunner.class)
public class StartApp {

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the logo screen opens, so its permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = AppDriver.open(LogoActivity.class, null);
        show(screen);
        // Advances the looper two seconds so the logo screen can start the next screen, which
        // follow then picks up.
        AppDriver.run(2000);
        screen = AppDriver.follow(screen);
        show(screen);
        ((ViewPager) screen.findViewById(R.id.vp_slide_page)).setCurrentItem(2);
        // Page index 2 is the third slide, where the experience button is tapped next; the half
        // second lets the page change settle before printing.
        AppDriver.run(500);
        show(screen);
        screen.findViewById(R.id.btn_experience).performClick();
        screen = AppDriver.follow(screen);
        AppDriver.run(1000);
        show(screen);
        // The four tab buttons are switched in turn on the same tab host; the activity
        // AppDriver.tab returns is what gets printed, not the host.
        for (int button : new int[] {R.id.btn_fg_one, R.id.btn_fg_two, R.id.btn_fg_three, R.id.btn_fg_four}) {
            Activity tab = AppDriver.tab((TabActivity) screen, button);
            AppDriver.run(2000);
            show(tab);
        }
    }

    /**
     * Prints a "== Name ==" header, then the texts AppDriver gathers from the screen, with nothing
     * added after them.
     */
    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppDriver.texts(screen));
    }
}
