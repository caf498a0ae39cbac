/*
 * Tests the launcher menu: its buttons, the loading spinner before the game, the rating prompt,
 * the instructions screen and exit. launch and stored are shared with the game tests, which start
 * from the same menu and read the scores saved in the database. The rating prompt takes the place
 * of the spinner on the seventh Start or once more than three days have passed since the first
 * launch, and the answer given decides whether it comes back.
 */
package co.in.midarix.railrace.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import co.in.midarix.railrace.AndroidGame;
import co.in.midarix.railrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Starts the app as the host does: the manifest's launcher activity.
     */
    public static StartMenu launch() throws Exception {
        // Asks the package manager for the launcher intent, so the test follows whatever activity
        // the manifest marks as the entry; the cast fails if that is not StartMenu.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (StartMenu) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The first row's value, as the screens read it. */
    public static int stored(Cursor cursor) {
        // Expects at least one row; the cursor is closed here so callers need not.
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /** Presses Start and returns the dialog that shows then. */
    static Dialog pressStart(StartMenu menu) {
        // The latest dialog is either the spinner or the rating prompt, whichever Start showed.
        menu.findViewById(R.id.start).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void assertStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so successive calls check
        // successive starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    static void assertSpinner(Dialog dialog) {
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Loading tracks…", shadowOf((ProgressDialog) dialog).getMessage().toString());
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the button's handler and the dismissal posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithStartInstructionsAndExit() throws Exception {
        StartMenu menu = launch();

        assertEquals("Start", ((TextView) menu.findViewById(R.id.start)).getText().toString());
        assertEquals("Instructions", ((TextView) menu.findViewById(R.id.instruction)).getText().toString());
        assertEquals("Exit", ((TextView) menu.findViewById(R.id.exit)).getText().toString());
    }

    @Test
    public void startShowsTheSpinnerAndOpensTheGame() throws Exception {
        StartMenu menu = launch();

        assertSpinner(pressStart(menu));
        assertStarted(menu, AndroidGame.class);
    }

    @Test
    public void theSeventhStartAsksForARatingUntilNoThanks() throws Exception {
        StartMenu menu = launch();
        // Starts one to six each show the spinner and open the game.
        for (int i = 1; i < 7; i++) {
            assertSpinner(pressStart(menu));
            assertStarted(menu, AndroidGame.class);
        }

        // The seventh start shows the rating prompt instead and opens nothing until answered.
        Dialog prompt = pressStart(menu);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The positive answer opens a VIEW intent whose data names the app's package id.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=co.in.midarix.railrace"));

        // The prompt comes back after the positive answer; the neutral one opens the game.
        click(pressStart(menu), AlertDialog.BUTTON_NEUTRAL);
        assertStarted(menu, AndroidGame.class);

        // The negative answer opens the game and stops the prompt, so the next Start shows the
        // spinner again.
        click(pressStart(menu), AlertDialog.BUTTON_NEGATIVE);
        assertStarted(menu, AndroidGame.class);
        assertSpinner(pressStart(menu));
        assertStarted(menu, AndroidGame.class);
    }

    @Test
    public void threeDaysAfterTheFirstStartAsksForARating() throws Exception {
        StartMenu menu = launch();
        // A first launch four days back is past the three-day mark, so the first Start already
        // asks.
        menu.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();

        assertSame(pressStart(menu), ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void instructionsOpenAndTheirBackLabelReturnsToTheMenu() throws Exception {
        StartMenu menu = launch();
        menu.findViewById(R.id.instruction).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Instructions.class.getName(), intent.getComponent().getClassName());

        Instructions instructions = Robolectric.buildActivity(Instructions.class, intent).setup().get();
        instructions.findViewById(R.id.instructionBack).performClick();
        Intent back = shadowOf(instructions).getNextStartedActivity();
        assertEquals(StartMenu.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP makes the existing menu come to the top instead of a new one being stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void exitClosesTheMenu() throws Exception {
        StartMenu menu = launch();
        assertFalse(menu.isFinishing());

        // Exit only finishes the menu; it starts no other screen.
        menu.findViewById(R.id.exit).performClick();

        assertTrue(menu.isFinishing());
    }
}
