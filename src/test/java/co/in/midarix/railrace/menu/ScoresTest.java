/*
 * Robolectric tests drive the end-of-run screen and the score list screen against a real database,
 * which each test seeds with a best score of 10 and a today score of 5. Helpers build EndMenu from
 * an intent carrying score, bonus points and duration. They follow each started intent into the
 * next screen, built from that same intent, and read back both the views and the stored values.
 * Together the tests check which run replaces the stored scores, that a run survives a round trip
 * through MoreScore, and that clearing all scores resets what the next run competes against.
 */
package co.in.midarix.railrace.menu;

import static co.in.midarix.railrace.menu.MenuTest.assertSpinner;
import static co.in.midarix.railrace.menu.MenuTest.assertStarted;
import static co.in.midarix.railrace.menu.MenuTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.in.midarix.railrace.AndroidGame;
import co.in.midarix.railrace.R;
import co.in.midarix.railrace.databases.GameDatabaseOperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    private GameDatabaseOperations database;

    /**
     * Runs before every test, and closes the database afterwards, so each later check opens its
     * own connection.
     */
    @Before
    public void storeBestScores() {
        database = new GameDatabaseOperations(RuntimeEnvironment.getApplication());
        database.createWriteModeDatabase();
        database.updateBestScore(10);
        database.updateTodayScore(5);
        database.closeDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume, so by the time it returns the
     * views show the run and the scores are already saved.
     */
    private static EndMenu endMenu(int score, int bonusPoints, long gameDuration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndMenu.class);
        intent.putExtra("score", score);
        intent.putExtra("bonusPoints", bonusPoints);
        intent.putExtra("gameDuration", gameDuration);
        return Robolectric.buildActivity(EndMenu.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the database, compares both stored values, then closes it again, leaving it as the
     * seeding step left it.
     */
    private void assertStored(int best, int todayBest) {
        database.createWriteModeDatabase();
        assertEquals(best, stored(database.fetchHighestScore()));
        assertEquals(todayBest, stored(database.fetchTodayBestScore()));
        database.closeDatabase();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call consumes one
     * start. The new screen is built from that same intent, so any extras it carries reach
     * MoreScore.
     */
    private static MoreScore start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MoreScore.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreScore.class, intent).setup().get();
    }

    /**
     * Joins every adapter item with a space and trims the trailing one, so a single row reads "10"
     * and an empty list reads as an empty string.
     */
    private static String listed(MoreScore moreScore) {
        ListAdapter adapter = moreScore.getListView().getAdapter();
        StringBuilder scores = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            scores.append(adapter.getItem(i)).append(' ');
        }
        return scores.toString().trim();
    }

    private static void assertRun(Activity result, String score, String bonusPoints, String time) {
        assertEquals(score, text(result, R.id.totalScore));
        assertEquals(bonusPoints, text(result, R.id.scoreByBonus));
        assertEquals(time, text(result, R.id.gameDurationTime));
    }

    /**
     * Clicks Back, then rebuilds EndMenu from the intent MoreScore started, so the shown run comes
     * only from that intent's extras.
     */
    private static EndMenu back(MoreScore moreScore) {
        moreScore.findViewById(R.id.buttonBack).performClick();
        Intent back = shadowOf(moreScore).getNextStartedActivity();
        assertEquals(EndMenu.class.getName(), back.getComponent().getClassName());
        return Robolectric.buildActivity(EndMenu.class, back).setup().get();
    }

    @Test
    public void theResultIsShownAndABetterScoreStored() {
        EndMenu result = endMenu(7, 3, 125000);

        // 125000 ms is 125 s, shown as 2 minutes and 5 seconds with no zero padding. A score of 7
        // beats today's 5 but not the best of 10, so only today's best moves.
        assertRun(result, "7", "3", "2 : 5");
        assertEquals("10", text(result, R.id.yourBestScore));
        assertEquals("7", text(result, R.id.todayBestScore));
        assertStored(10, 7);

        // 6 is below both stored values, so nothing changes.
        EndMenu lower = endMenu(6, 0, 0);
        assertEquals("10", text(lower, R.id.yourBestScore));
        assertEquals("7", text(lower, R.id.todayBestScore));
        assertStored(10, 7);

        // 12 beats both the best and today's 7, so both become 12.
        EndMenu record = endMenu(12, 0, 0);
        assertEquals("12", text(record, R.id.yourBestScore));
        assertEquals("12", text(record, R.id.todayBestScore));
        assertStored(12, 12);
    }

    @Test
    public void retryShowsTheSpinnerAndStartsAGameAndOkReturnsToTheMenu() {
        EndMenu result = endMenu(7, 3, 125000);

        result.findViewById(R.id.buttonRetry).performClick();
        assertSpinner(ShadowDialog.getLatestDialog());
        assertStarted(result, AndroidGame.class);
        // Back from the game, the screen requeries any cursor it still manages, on a closed database.
        assertTrue(shadowOf(result).getManagedCursors().isEmpty());

        result.findViewById(R.id.buttonOk).performClick();
        assertStarted(result, StartMenu.class);
    }

    @Test
    public void moreScoresListsTheStoredBestScores() {
        EndMenu result = endMenu(7, 3, 125000);

        result.findViewById(R.id.buttonMoreScore).performClick();

        assertEquals("10", listed(start(result)));
    }

    @Test
    public void backReturnsWithTheRunAsItWasAndClearAllEmptiesTheList() {
        EndMenu result = endMenu(12, 6, 125000);
        result.findViewById(R.id.buttonMoreScore).performClick();
        MoreScore moreScore = start(result);

        // Matching values after Back show that the run's score, bonus and duration travel through
        // MoreScore and back in the intents.
        assertRun(back(moreScore), "12", "6", "2 : 5");
        assertTrue(shadowOf(moreScore).getManagedCursors().isEmpty());

        // Clear all starts a fresh MoreScore whose single row reads 0, not an empty list.
        moreScore.findViewById(R.id.butttonClearAll).performClick();
        MoreScore cleared = start(moreScore);
        assertEquals("0", listed(cleared));
        assertRun(back(cleared), "12", "6", "2 : 5");
    }

    @Test
    public void afterClearAllTheNextRunIsStoredAsTheBest() {
        EndMenu result = endMenu(7, 3, 125000);
        result.findViewById(R.id.buttonMoreScore).performClick();
        MoreScore moreScore = start(result);
        moreScore.findViewById(R.id.butttonClearAll).performClick();
        // After clearing, both stored values read back as 0, so the next run of 25 becomes both
        // best and today's best.
        start(moreScore);
        assertStored(0, 0);

        EndMenu next = endMenu(25, 0, 0);
        assertEquals("25", text(next, R.id.yourBestScore));
        assertEquals("25", text(next, R.id.todayBestScore));
        assertStored(25, 25);
        next.findViewById(R.id.buttonMoreScore).performClick();
        assertEquals("25", listed(start(next)));
    }
}
