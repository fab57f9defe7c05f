/*
 * Exercises the lock settings screen through its real cards with Robolectric and checks the effect
 * through AppLockManager's stored rows. Before each test TestApps installs the apps shown as
 * "Alphabet", "paint" and "Zoo". A test seeds lock ranges in minutes since midnight, builds the
 * activity, then clicks cards, drags day bars or types in the search field. It then compares the
 * rows of one day, sorted by start. Cards are found by their displayed name, so every helper
 * expects the named card to be laid out at that moment.
 */
package com.galverel.kidlauncher;

import static com.galverel.kidlauncher.TestApps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galverel.kidlauncher.model.AppLimit;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.view.activity.AppsLockSettingsActivityView;
import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The apps lock settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsLockSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // Runs before every test, so each test starts from the same set of installed apps.
        TestApps.installListAndSettings();
    }

    private static AppsLockSettingsActivityView settle(ActivityController<AppsLockSettingsActivityView> controller) throws Exception {
        // The condition is always true, so this waits for no particular state, only for whatever
        // idleUntil runs before checking it.
        idleUntil(() -> true);
        return controller.get();
    }

    private static List<String> names(AppsLockSettingsActivityView activity) {
        return TestApps.names(activity.recyclerView, R.id.item_activity_apps_lock_settings_name_textview);
    }

    private static View card(AppsLockSettingsActivityView activity, String name) {
        // The position in names is used as the child index. An unknown name gives -1, getChildAt
        // returns null, and the caller fails with a NullPointerException.
        return activity.recyclerView.getChildAt(names(activity).indexOf(name));
    }

    /**
     * An id of 0 clicks the card itself, which marks or unmarks a paste target; any other id
     * clicks that child view.
     */
    private static void click(AppsLockSettingsActivityView activity, String name, int id) throws Exception {
        View card = card(activity, name);
        (id == 0 ? card : card.findViewById(id)).performClick();
        idleUntil(() -> true);
    }

    /** Sets a day bar of a card and releases it, as the user's drag does. */
    @SuppressWarnings("unchecked")
    private static void moveBar(AppsLockSettingsActivityView activity, String name, int barId, int min, int max) throws Exception {
        RangeSeekBar<Integer> bar = card(activity, name).findViewById(barId);
        bar.setSelectedMinValue(min);
        bar.setSelectedMaxValue(max);
        // Setting the thumbs does not notify the bar's private listener, so it is fetched by
        // reflection and called directly. The values read back from the bar are the ones it
        // stored, not the raw arguments.
        RangeSeekBar.OnRangeSeekBarChangeListener<Integer> listener = ReflectionHelpers.getField(bar, "listener");
        listener.onRangeSeekBarValuesChanged(bar, bar.getSelectedMinValue(), bar.getSelectedMaxValue());
        idleUntil(() -> true);
    }

    private List<List<Integer>> rows(String packageName, int day) {
        List<List<Integer>> rows = new ArrayList<>();
        // Each AppLimit row of the package is kept only if its day matches, as a [start, end] pair
        // in minutes.
        for (AppLimit row : AppLockManager.getFilteredAppLockRows(app, packageName)) {
            if (row.getDay() == day) {
                rows.add(Arrays.asList(row.getStartLock(), row.getEndLock()));
            }
        }
        // Sorted by start because assertions list pairs in time order and must not depend on
        // storage order. Subtraction cannot overflow for values from 0 to 1440.
        rows.sort((a, b) -> a.get(0) - b.get(0));
        return rows;
    }

    private static List<Integer> pair(int start, int end) {
        return Arrays.asList(start, end);
    }

    @Test
    public void cardsAreSortedColouredByTheirWeekAndExpandToTheStoredDayBars() throws Exception {
        // abc is locked all week, paint has part of Monday locked, and Zoo has no rows. The
        // colours below expect not authorized, semi-locked and authorized in that order.
        AppLockManager.addAllWeekLockRanges(app, "com.example.abc");
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 0, 480);
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 1200, 1440);
        AppsLockSettingsActivityView activity = settle(Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup());
        // "paint" sorts between "Alphabet" and "Zoo", so the order ignores letter case.
        assertEquals(Arrays.asList("Alphabet", "paint", "Zoo"), names(activity));
        int[] colours = {R.color.color_not_authorized_app, R.color.color_semi_locked_app, R.color.color_authorized_app};
        for (int i = 0; i < 3; i++) {
            TextView name = card(activity, names(activity).get(i)).findViewById(R.id.item_activity_apps_lock_settings_name_textview);
            assertEquals(app.getResources().getColor(colours[i]), name.getCurrentTextColor());
        }

        View bars = card(activity, "paint").findViewById(R.id.item_activity_apps_lock_seekbar_layout);
        assertEquals(View.GONE, bars.getVisibility());
        click(activity, "paint", R.id.item_activity_apps_lock_settings_name_textview);
        RangeSeekBar<?> monday = card(activity, "paint").findViewById(R.id.item_activity_apps_lock_settings_monday_seekbar);
        assertEquals(View.VISIBLE, ((View) monday.getParent()).getVisibility());
        // Monday locks 0–480 and 1200–1440, so the bar shows the gap between them as the allowed
        // range 480 to 1200.
        assertEquals(Arrays.asList(480, 1200), Arrays.asList(monday.getSelectedMinValue(), monday.getSelectedMaxValue()));
        // The extend icon toggles: clicking it on an expanded card collapses the bars again.
        click(activity, "paint", R.id.item_activity_apps_lock_extend_imageview);
        assertEquals(View.GONE, card(activity, "paint").findViewById(R.id.item_activity_apps_lock_seekbar_layout).getVisibility());
    }

    @Test
    public void movingADayBarRewritesOnlyThatDaysRows() throws Exception {
        AppLockManager.addAllDayLockRange(app, "com.example.zoo", Calendar.MONDAY);
        AppLockManager.addAllDayLockRange(app, "com.example.zoo", Calendar.FRIDAY);
        AppsLockSettingsActivityView activity = settle(Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup());
        click(activity, "Zoo", R.id.item_activity_apps_lock_extend_imageview);

        // Allowing 480 to 1200 on an all-day lock leaves two locks, 0–480 and 1200–1440. Friday's
        // row is left alone.
        moveBar(activity, "Zoo", R.id.item_activity_apps_lock_settings_monday_seekbar, 480, 1200);
        assertEquals(Arrays.asList(pair(0, 480), pair(1200, 1440)), rows("com.example.zoo", Calendar.MONDAY));
        assertEquals(Arrays.asList(pair(0, 1440)), rows("com.example.zoo", Calendar.FRIDAY));

        // An allowed range starting at 0 leaves only the evening lock, without a zero-width 0–0
        // row.
        moveBar(activity, "Zoo", R.id.item_activity_apps_lock_settings_tuesday_seekbar, 0, 1200);
        assertEquals(Arrays.asList(pair(1200, 1440)), rows("com.example.zoo", Calendar.TUESDAY));
        moveBar(activity, "Zoo", R.id.item_activity_apps_lock_settings_wednesday_seekbar, 480, 1440);
        assertEquals(Arrays.asList(pair(0, 480)), rows("com.example.zoo", Calendar.WEDNESDAY));
        // An empty range of 600 to 600 allows nothing, so the whole day is locked as 0–1440.
        moveBar(activity, "Zoo", R.id.item_activity_apps_lock_settings_thursday_seekbar, 600, 600);
        assertEquals(Arrays.asList(pair(0, 1440)), rows("com.example.zoo", Calendar.THURSDAY));
        // Allowing the full 0 to 1440 deletes every Friday row.
        moveBar(activity, "Zoo", R.id.item_activity_apps_lock_settings_friday_seekbar, 0, 1440);
        assertTrue(rows("com.example.zoo", Calendar.FRIDAY).isEmpty());
    }

    @Test
    public void aReusedCardShowsItsOwnAppsRangesAndADragKeepsTheOtherThumb() throws Exception {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // Zoo is locked from 300 to midnight every day, so its bars should read 0 to 300.
            // paint is locked 0–600 and 1200–1440, so its bars should read 600 to 1200.
            AppLockManager.insertAppLockRange(app, "com.example.zoo", day, 300, 1440);
            AppLockManager.insertAppLockRange(app, "com.example.paint", day, 0, 600);
            AppLockManager.insertAppLockRange(app, "com.example.paint", day, 1200, 1440);
        }
        AppsLockSettingsActivityView activity = settle(Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup());
        click(activity, "Zoo", R.id.item_activity_apps_lock_extend_imageview);
        click(activity, "paint", R.id.item_activity_apps_lock_extend_imageview);
        EditText search = (EditText) activity.findViewById(R.id.activity_apps_lock_settings_search_edittext);
        // Ordered Monday first and Sunday last, so bars[0] is Monday.
        int[] bars = {R.id.item_activity_apps_lock_settings_monday_seekbar, R.id.item_activity_apps_lock_settings_tuesday_seekbar,
                R.id.item_activity_apps_lock_settings_wednesday_seekbar, R.id.item_activity_apps_lock_settings_thursday_seekbar,
                R.id.item_activity_apps_lock_settings_friday_seekbar, R.id.item_activity_apps_lock_settings_saturday_seekbar,
                R.id.item_activity_apps_lock_settings_sunday_seekbar};

        // Filtering down to one app at a time reuses card views, and the assertions check that
        // each card still shows its own app's ranges.
        search.setText("zoo");
        idleUntil(() -> names(activity).equals(Arrays.asList("Zoo")));
        RangeSeekBar<?> zooMonday = card(activity, "Zoo").findViewById(bars[0]);
        assertEquals(pair(0, 300), Arrays.asList(zooMonday.getSelectedMinValue(), zooMonday.getSelectedMaxValue()));
        search.setText("paint");
        idleUntil(() -> names(activity).equals(Arrays.asList("paint")));
        for (int id : bars) {
            RangeSeekBar<?> bar = card(activity, "paint").findViewById(id);
            assertEquals(pair(600, 1200), Arrays.asList(bar.getSelectedMinValue(), bar.getSelectedMaxValue()));
        }

        RangeSeekBar<Integer> paintMonday = card(activity, "paint").findViewById(bars[0]);
        // The current minimum is passed back unchanged, so only the upper thumb moves. Locks
        // become 0–600 and 1260–1440, and the 600 must not be lost.
        moveBar(activity, "paint", bars[0], paintMonday.getSelectedMinValue(), 1260);
        assertEquals(Arrays.asList(pair(0, 600), pair(1260, 1440)), rows("com.example.paint", Calendar.MONDAY));
    }

    @Test
    public void copyMarksTargetsAndPasteReplacesTheirRowsEvenWhenFilteredOut() throws Exception {
        // paint's Monday lock 0–480 is what gets copied. Zoo's Sunday all-day lock must be gone
        // after the paste.
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 0, 480);
        AppLockManager.addAllDayLockRange(app, "com.example.zoo", Calendar.SUNDAY);
        AppsLockSettingsActivityView activity = settle(Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup());

        // Copying opens a dialog and enters paste mode. The other cards lose their copy icon and
        // their bars are disabled.
        click(activity, "paint", R.id.item_activity_apps_lock_settings_app_copy_imageview);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.floatingActionButton.getVisibility());
        assertEquals(View.INVISIBLE, card(activity, "Zoo").findViewById(R.id.item_activity_apps_lock_settings_app_copy_imageview).getVisibility());
        assertFalse(card(activity, "Zoo").findViewById(R.id.item_activity_apps_lock_settings_monday_seekbar).isEnabled());

        click(activity, "Zoo", 0);
        // The second click unmarks Alphabet. abc stays without rows, so it did not receive the
        // paste.
        click(activity, "Alphabet", 0);
        click(activity, "Alphabet", 0);
        ((EditText) activity.findViewById(R.id.activity_apps_lock_settings_search_edittext)).setText("PA");
        idleUntil(() -> names(activity).equals(Arrays.asList("paint")));
        activity.floatingActionButton.performClick();
        idleUntil(() -> activity.floatingActionButton.getVisibility() != View.VISIBLE);

        // The paste replaces all of Zoo's rows with the copied week: Monday gains 0–480 and Sunday
        // loses its lock.
        assertEquals(Arrays.asList(pair(0, 480)), rows("com.example.zoo", Calendar.MONDAY));
        assertTrue(rows("com.example.zoo", Calendar.SUNDAY).isEmpty());
        assertTrue(AppLockManager.getFilteredAppLockRows(app, "com.example.abc").isEmpty());
        assertEquals(Arrays.asList(pair(0, 480)), rows("com.example.paint", Calendar.MONDAY));
        // After the paste the filter stays in place, and the source card shows its copy icon
        // again.
        assertEquals(Arrays.asList("paint"), names(activity));
        assertEquals(View.VISIBLE, card(activity, "paint").findViewById(R.id.item_activity_apps_lock_settings_app_copy_imageview).getVisibility());
    }

    @Test
    public void backLeavesPasteModeFirstThenClosesTheScreen() throws Exception {
        AppsLockSettingsActivityView activity = settle(Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup());
        click(activity, "paint", R.id.item_activity_apps_lock_settings_app_copy_imageview);
        click(activity, "Zoo", 0);
        // In paste mode the first back only leaves the mode: the activity keeps running and the
        // bars are enabled again.
        activity.onBackPressed();
        idleUntil(() -> activity.floatingActionButton.getVisibility() != View.VISIBLE);
        assertFalse(activity.isFinishing());
        assertTrue(card(activity, "Zoo").findViewById(R.id.item_activity_apps_lock_settings_monday_seekbar).isEnabled());

        click(activity, "Zoo", R.id.item_activity_apps_lock_settings_app_copy_imageview);
        // The first back leaves the new paste mode, and the second finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheFilterTheModeAndTheCopiedApp() throws Exception {
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 0, 480);
        ActivityController<AppsLockSettingsActivityView> controller = Robolectric.buildActivity(AppsLockSettingsActivityView.class).setup();
        AppsLockSettingsActivityView activity = settle(controller);
        click(activity, "paint", R.id.item_activity_apps_lock_settings_app_copy_imageview);
        click(activity, "Zoo", 0);
        ((EditText) activity.findViewById(R.id.activity_apps_lock_settings_search_edittext)).setText("o");

        // recreate goes through save and restore, so filter, mode, copied schedule and marked
        // targets must all come back through the presenter's saved state.
        AppsLockSettingsActivityView recreated = settle(controller.recreate());
        assertEquals(Arrays.asList("Zoo"), names(recreated));
        assertEquals(View.VISIBLE, recreated.floatingActionButton.getVisibility());
        recreated.floatingActionButton.performClick();
        idleUntil(() -> true);
        // Pasting after recreation still writes paint's Monday lock into Zoo, so both the copied
        // app and the marked target survived.
        assertEquals(Arrays.asList(pair(0, 480)), rows("com.example.zoo", Calendar.MONDAY));
    }
}
