/*
 * Checks step counting end to end: a shadow accelerometer is fed a sine wave of samples, the step
 * service turns it into steps, and the pedometer screen shows them, stores today's row for the
 * logged-in user and pages back to earlier days. setUp clears the screen's static state, logs a
 * user in against the local server, registers the shadow sensor and creates one service whose
 * binder the shadow application returns for a bindService to the StepService component. The tests
 * then open the screen, start the service or recreate it with seeded preferences, walk, and
 * compare counts with a tolerance of one.
 */
package cn.caltania.hypertension.pcalculate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.pressuretools.ReminderTest;

/** The pedometer: steps counted by the step service from the accelerometer, shown, saved, and days paged. */
@RunWith(HypertensionTestRunner.class)
public class PedometerTest {

    private Application app;
    private Sensor accelerometer;
    /**
     * Sample time in milliseconds, advanced 50 per sample and carried across walks in a test, so
     * event times never go back.
     */
    private long clock;
    /**
     * The instance created in setUp; its binder is the one handed out when StepService is bound.
     */
    private StepService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.freshApp();
        // PEDOMETER is static, so it would otherwise keep the previous test's values.
        PedometerActivity.PEDOMETER.putValue(new Pedometer());
        // setInt(null, ...) writes the static field mStepValue; zero starts each test with no
        // carried count.
        lastSteps().setInt(null, 0);
        AppDriver.startServer();
        AppDriver.registerUser("13800000039", "secret9", "老周");
        AppDriver.logIn("13800000039", "secret9");
        // the phone's accelerometer, and the step service the system would bind
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        service = Robolectric.buildService(StepService.class).create().get();
        // Binding to StepService in these tests gets this instance rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** Walks: the acceleration swings up and down once every 500 ms, sampled every 50 ms. */
    private void walk(int steps) {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        for (int i = 0; i < steps * 10; i++) {
            clock += 50;
            // i from 0 to 9 runs one full sine period of ±5 around gravity on the z axis, peaking
            // near i = 2 and 3 and dipping near i = 7 and 8; walk(20) sends 200 samples over 10
            // seconds.
            float g = (float) (SensorManager.GRAVITY_EARTH + 5 * Math.sin(2 * Math.PI * i / 10.0));
            // Sensor timestamps are in nanoseconds, hence the millisecond clock times 1000000.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, g}).setTimestamp(clock * 1000000L).build());
        }
        AppDriver.run(0);
    }

    /** The screen's last step count, kept by the process from one day to the next. */
    private static Field lastSteps() throws Exception {
        Field last = PedometerActivity.class.getDeclaredField("mStepValue");
        last.setAccessible(true);
        return last;
    }

    private static String text(PedometerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsFedToTheServiceAreShownSavedAndEarlierDaysPaged() throws Exception {
        // The logged-in user's id, under which pedometer rows are saved and looked up.
        int me = KApplication.getSelf().getLoginInfo()._id;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        Pedometer old = new Pedometer(); // a day synced from the server earlier
        old.setUser_id(me);
        old.setPedometer_time(yesterday);
        old.setSteps(4321);
        DBManager.getInstance(app).savePedometer(old);

        PedometerActivity screen = AppDriver.open(PedometerActivity.class, null);
        walk(20);
        int steps = Integer.parseInt(text(screen, R.id.step_value));
        // The delta of 1 accepts 18 to 20 steps for twenty cycles of the wave.
        assertEquals(19, steps, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Pedometer saved = DBManager.getInstance(app).getPedometerByDate(me, today);
        assertEquals(steps, saved.getSteps());
        // An isUpload of 0: the row is stored locally and not yet marked as sent.
        assertEquals(0, saved.getIsUpload());

        // The left arrow pages to the previous day, whose date label and the 4321 saved above
        // replace today's view.
        screen.findViewById(R.id.k_pedometer_viewpager_left).performClick();
        assertEquals(yesterday, text(screen, R.id.today_steps));
        assertEquals("4321", text(screen, R.id.step_value));
    }

    @Test
    public void stepsCountedInTheBackgroundShowWhenThePedometerOpens() {
        app.startService(new android.content.Intent(app, StepService.class)); // as the app starts it after login
        // No screen is open while these ten cycles are counted; the screen opened afterwards must
        // show them, 9 give or take one.
        walk(10);
        PedometerActivity screen = AppDriver.open(PedometerActivity.class, null);
        assertEquals(9, Integer.parseInt(text(screen, R.id.step_value)), 1);
    }

    @Test
    public void aServiceStartedAgainOnALaterDayCountsTodayFromNothing() throws Exception {
        // The setUp instance is destroyed so only the service created below runs, with the state
        // preferences seeded first: steps 500 on yesterday's date.
        service.onDestroy();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        app.getSharedPreferences("state", 0).edit().putInt("steps", 500) // where yesterday's count ended
                .putString("day", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())).commit();
        Robolectric.buildService(StepService.class).create(); // the system starts it again the next morning
        walk(5);
        int me = KApplication.getSelf().getLoginInfo()._id;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's row must hold only the five new cycles, 4 give or take one, and not the 500
        // saved under yesterday's date.
        assertEquals(4, DBManager.getInstance(app).getPedometerByDate(me, today).getSteps(), 1);
    }

    @Test
    public void aCountCappedOnAnEarlierDayDoesNotFreezeTheNextDaysSteps() throws Exception {
        lastSteps().setInt(null, 10000); // yesterday ended at the cap
        PedometerActivity screen = AppDriver.open(PedometerActivity.class, null);
        walk(5);
        // Counted from zero, five cycles give 4 give or take one; a count still held at 10000
        // would fail here.
        assertEquals(4, Integer.parseInt(text(screen, R.id.step_value)), 1);
    }
}
