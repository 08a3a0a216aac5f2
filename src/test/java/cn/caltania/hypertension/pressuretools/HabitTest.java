/*
 * Exercises the habit screens against the local server for a freshly registered and logged-in
 * user: the first-choice toggles, subscribing a recommended group, creating a custom habit from a
 * search, and listing, signing in and deleting subscribed habits. Most flows end on the add
 * screen's save through saveHabits. The test then reads the server's record of the user's habits
 * through myHabits instead of the screen. setUp also blanks AddHabitActivity's static ids by
 * reflection before anything opens.
 */
package cn.caltania.hypertension.pressuretools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.util.NetUtils;

/** Habits: the first choice, recommended groups, adding and creating, my list, detail and sign-in. */
@RunWith(HypertensionTestRunner.class)
public class HabitTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        java.lang.reflect.Field ids = AddHabitActivity.class.getDeclaredField("ids"); // kept from a screen never stopped
        ids.setAccessible(true);
        // ids is static, so set(null, ...) writes the class field itself.
        ids.set(null, "");
        AppDriver.startServer();
        AppDriver.registerUser("13800000019", "secret9", "老赵");
        AppDriver.logIn("13800000019", "secret9");
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /**
     * Fetches the user's habits from the server with the current token and joins their names with
     * single spaces in the server's order; no habits give the empty string.
     */
    private static String myHabits() throws Exception {
        JSONArray records = new JSONObject(AppDriver.http("GET", "/service/habit/get-my-habits?token="
                + NetUtils.getToken(), null)).getJSONArray("records");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < records.length(); i++) {
            sb.append(records.getJSONObject(i).getString("name")).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Waits until the list has an adapter with at least one row, taken as the sign that the
     * screen's data has loaded.
     */
    private static void waitForList(final Activity a, final int id) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                ListView lv = (ListView) a.findViewById(id);
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
    }

    /** Taps save on the add screen once its list is in, and waits for the screen to close. */
    private static void saveHabits(final AddHabitActivity add) {
        waitForList(add, R.id.listView_addhabit_list);
        add.findViewById(R.id.imageView_savehabit).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return add.isFinishing();
            }
        });
    }

    @Test
    public void theFirstChoiceSendsOnlyTheCheckedHabitsAndSubscribesThem() throws Exception {
        Activity first = AppDriver.open(AddHabitFirstActivity.class, null);
        ((ToggleButton) first.findViewById(R.id.text_habit_earlybed)).setChecked(true);
        String labels = "";
        for (int id : new int[]{R.id.text_habit_retask, R.id.text_habit_insist, R.id.text_habit_moving}) {
            ToggleButton toggle = (ToggleButton) first.findViewById(id);
            toggle.setChecked(true);
            // Labels are collected in the same order as the toggles, to compare with the server's
            // names.
            labels += toggle.getText() + " ";
        }
        ((ToggleButton) first.findViewById(R.id.text_habit_earlybed)).setChecked(false);
        first.findViewById(R.id.imageView_savefirstHabit).performClick();
        AddHabitActivity add = AppDriver.follow(first);
        // The three toggles left checked reach the add screen as the comma-separated ids 0,6,10;
        // the unchecked one adds none.
        assertEquals("0,6,10", add.getIntent().getStringExtra("ids"));
        saveHabits(add);
        assertEquals(labels.trim(), myHabits()); // each toggle subscribes the habit it is labelled with
    }

    @Test
    public void aRecommendedGroupIsSubscribed() throws Exception {
        final Activity rec = AppDriver.open(RecommendHabitActivity.class, null);
        waitForList(rec, R.id.lv_recommend_habit_list);
        ListView lv = (ListView) rec.findViewById(R.id.lv_recommend_habit_list);
        // The first group's row view is built straight from the adapter and its subscribe button
        // clicked, without laying out the list.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_subscribe).performClick();
        rec.findViewById(R.id.tv_next).performClick();
        AddHabitActivity add = AppDriver.follow(rec);
        saveHabits(add);
        // The first recommended group is expected to hold these two habits, in the server's order.
        assertEquals("按时复测 坚持服药", myHabits());
    }

    @Test
    public void aCustomHabitIsCreatedAndSubscribed() throws Exception {
        // The user is first subscribed to habit 7 on the server, so the saved result lists it
        // beside the new custom habit.
        AppDriver.http("POST", "/service/habit/save-my-habits", "token=" + NetUtils.getToken()
                + "&dataJson=" + java.net.URLEncoder.encode("{\"records\":[{\"id\":7}]}", "UTF-8"));
        final AddHabitActivity add = AppDriver.open(AddHabitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHabitActivity.class));
        waitForList(add, R.id.listView_addhabit_list);
        ((EditText) add.findViewById(R.id.editText_search_habit)).setText("饭后散步");
        final ListView nul = (ListView) add.findViewById(R.id.listView_nullhabit_list);
        nul.performItemClick(nul.getAdapter().getView(0, null, nul), 0, 0);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                ListView lv = (ListView) add.findViewById(R.id.listView_addhabit_list);
                // The add list reaching 14 rows is taken as the sign that the created habit is in.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 14;
            }
        });
        saveHabits(add);
        assertEquals("早睡早起 饭后散步", myHabits());
    }

    @Test
    public void myHabitsAreListedSignedInAndDeleted() throws Exception {
        // Habit 6 is subscribed through the server, so the list has exactly one row to open.
        AppDriver.http("POST", "/service/habit/save-my-habits", "token=" + NetUtils.getToken()
                + "&dataJson=" + java.net.URLEncoder.encode("{\"records\":[{\"id\":6}]}", "UTF-8"));
        final HabitListActivity list = AppDriver.open(HabitListActivity.class, null);
        waitForList(list, R.id.swipelist_habit_list);
        assertTrue(AppDriver.texts(list).contains("坚持运动"));

        ListView lv = (ListView) list.findViewById(R.id.swipelist_habit_list);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        final Activity detail = AppDriver.follow(list);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // The count reads 0 before the toggle and 1 after; the waits cover the server
                // round trip.
                return AppDriver.texts(detail).contains("已签到 0");
            }
        });
        detail.findViewById(R.id.toggle_sign_statue).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return AppDriver.texts(detail).contains("已签到 1");
            }
        });
        // The server's sign record for habit 6 confirms the sign-in was sent, not only shown.
        JSONObject sign = new JSONObject(AppDriver.http("GET", "/service/habit/get-sign?token="
                + NetUtils.getToken() + "&id=6", null)).getJSONArray("records").getJSONObject(0);
        assertEquals(1, sign.getInt("isCompleted"));

        // A freshly opened list, so the delete works on data reloaded after the sign-in.
        final HabitListActivity again = AppDriver.open(HabitListActivity.class, null);
        waitForList(again, R.id.swipelist_habit_list);
        // The swipe-menu handler is called directly with a null menu; the confirmation dialog it
        // raises is accepted next.
        again.onMenuItemClick(0, null, 0);
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // A failed request counts as not yet deleted, so the wait keeps polling instead of
                // ending the test with an error.
                try {
                    return myHabits().isEmpty();
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }
}
