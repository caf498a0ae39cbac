/*
 * Tests the game as a player reaches it: each test presses Start on the launcher menu, finds the
 * MainGamePanel inside the AndroidGame it opens, and then drives that panel directly
 * (createTrainObject, update, render, touch events) or through a MainGameThread drawing into a
 * FrameHolder. Private timers of the panel are reached by reflection and moved into the past, so
 * spawns, holds and bonuses fall due at once instead of after real waiting.
 * MainGameThread.isPaused is static and shared by every game in the process, which is why one test
 * checks that a new game clears it.
 */
package co.in.midarix.railrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Button;

import co.in.midarix.railrace.databases.GameDatabaseOperations;
import co.in.midarix.railrace.menu.EndMenu;
import co.in.midarix.railrace.menu.MenuTest;
import co.in.midarix.railrace.menu.StartMenu;
import co.in.midarix.railrace.objects.BonusPoints;
import co.in.midarix.railrace.objects.HorizontalTrain;
import co.in.midarix.railrace.objects.VerticalTrain;
import co.in.midarix.railrace.thread.MainGameThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game as StartMenu starts it, on a landscape screen the size of the design (480 x 320 dp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameTest {

    /** Plays the host's surface: a canvas that draws into a bitmap and notes what is drawn. */
    static class FrameHolder implements SurfaceHolder {
        /**
         * Synchronized because MainGameThread appends from its own thread while the test reads the
         * list after join.
         */
        final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
        final List<Rect> pictures = Collections.synchronizedList(new ArrayList<Rect>());
        /**
         * Incremented on the loop thread and read by the test thread, hence volatile.
         */
        volatile int frames;
        /**
         * The 480 x 320 bitmap matches getSurfaceFrame, and every frame is drawn onto this one
         * canvas.
         */
        private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Records the bounds the picture covers: GameObject.draw passes the centre minus
                // half the size, so a 49 x 28 picture centred at (x, 185) gives left x - 24 and
                // right x + 25 (integer division), top 171 and bottom 199.
                pictures.add(new Rect((int) left, (int) top, (int) left + bitmap.getWidth(),
                        (int) top + bitmap.getHeight()));
                super.drawBitmap(bitmap, left, top, paint);
            }
        };

        /**
         * The same canvas every time, so texts and pictures pile up over all frames drawn through
         * this holder.
         */
        public Canvas lockCanvas() {
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        /**
         * MainGameThread posts in its finally block after each frame it locked, so frames counts
         * the frames it actually drew.
         */
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 480, 320);
        }

        public Surface getSurface() {
            return null;
        }
    }

    /**
     * Goes through StartMenu's Start button so the game gets the intent the menu really sends, and
     * fails early if the menu opens anything else.
     */
    private static AndroidGame startGame() throws Exception {
        StartMenu menu = MenuTest.launch();
        menu.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AndroidGame.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AndroidGame.class, intent).setup().get();
    }

    /**
     * Relies on the layout putting the panel as the first child of the first child of the content
     * view.
     */
    private static MainGamePanel panel(AndroidGame game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (MainGamePanel) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Throws NoSuchFieldException if the named panel field no longer exists.
     */
    private static Field field(String name) throws Exception {
        Field field = MainGamePanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Moves a spawn request back by a second, as if its arrow had shown that long. */
    private static void requestedASecondAgo(MainGamePanel panel, String name) throws Exception {
        // A second back is enough for createTrainObject to release the train, as the arrow test
        // shows.
        field(name).setLong(panel, System.currentTimeMillis() - 1000);
    }

    /**
     * A fresh holder per call, so the returned texts come from this one frame only.
     */
    private static List<String> render(MainGamePanel panel) {
        FrameHolder holder = new FrameHolder();
        panel.render(holder.lockCanvas());
        return holder.texts;
    }

    private static void touch(MainGamePanel panel, int action, int x, int y) {
        // Down time and event time are 0 and meta state is 0; dispatching through the view runs
        // the panel's own touch handling.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(MainGamePanel panel, int x, int y) {
        // No MOVE between down and up, so the panel sees a tap and not a drag.
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The request made with 600 is backdated and released at once; the new train is the last one
     * in the down-lane list.
     */
    private static VerticalTrain downTrain(MainGamePanel panel) throws Exception {
        panel.createVerticalTrain(600);
        requestedASecondAgo(panel, "trainGeneratedTimeVtDown");
        panel.createTrainObject();
        return panel.trainListVtDown.get(panel.trainListVtDown.size() - 1);
    }

    private static int date(Calendar day) {
        // Calendar.MONTH counts from 0, hence the + 1; a day is packed as year * 10000 + month *
        // 100 + day.
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void openingTheGameResetsTodaysBestOnANewDay() throws Exception {
        // today is read before the calendar is moved back, so it holds the current date while
        // monthAgo ends up a month earlier.
        Calendar monthAgo = Calendar.getInstance();
        int today = date(monthAgo);
        monthAgo.add(Calendar.MONTH, -1);
        GameDatabaseOperations database = new GameDatabaseOperations(RuntimeEnvironment.getApplication());
        database.createWriteModeDatabase();
        database.updateBestScore(12);
        database.updateTodayScore(9);
        database.updateTodayDate(date(monthAgo));
        database.closeDatabase();

        // Opening the game on a later date than the stored one keeps Best at 12 but shows and
        // stores a today score of 0 with today's date.
        List<String> texts = render(panel(startGame()));
        assertTrue(texts.contains("Best : 12"));
        assertTrue(texts.contains("Today : 0"));
        database.createWriteModeDatabase();
        assertEquals(0, MenuTest.stored(database.fetchTodayBestScore()));
        assertEquals(today, MenuTest.stored(database.fetchTodayDate()));
        // Same day this time, so the second game must show the stored 9 unchanged.
        database.updateTodayScore(9);
        database.closeDatabase();

        assertTrue(render(panel(startGame())).contains("Today : 9"));
    }

    @Test
    public void theLoopMovesAndDrawsTheGameUntilItIsStopped() throws Exception {
        MainGamePanel panel = panel(startGame());
        HorizontalTrain train = panel.trainListHzRight.get(0);
        int startX = train.getX();
        FrameHolder holder = new FrameHolder();
        MainGameThread loop = new MainGameThread(holder, panel);

        // FRAME_PERIOD is 25 ms, so half a second allows about 20 frames; at least 10 leaves room
        // for a slow machine.
        loop.setRunning(true);
        loop.start();
        Thread.sleep(500);
        loop.setRunning(false);
        // The loop only checks running between frames, so join waits up to a second for it to
        // finish the current one.
        loop.join(1000);

        assertFalse(loop.isAlive());
        assertTrue(holder.frames >= 10);
        // Each drawn frame runs one update, and the right-bound train moves one pixel per update
        // at this screen's step of 1.
        assertEquals(startX + holder.frames, train.getX());
        assertTrue(holder.texts.contains("0"));
        assertTrue(holder.texts.contains("Best : 0"));
        assertTrue(holder.texts.contains("Today : 0"));
        // The right-bound train runs along y 185 with its 49 x 28 picture; see the worked bounds
        // in drawBitmap.
        assertTrue(holder.pictures.contains(new Rect(train.getX() - 24, 185 - 14, train.getX() + 25, 185 + 14)));
    }

    @Test
    public void anArrowWarnsOfATrainThatEntersASecondLater() throws Exception {
        MainGamePanel panel = panel(startGame());
        FrameHolder holder = new FrameHolder();

        // Asks for a left-bound train; render then draws its warning arrow, and the immediate
        // createTrainObject must not release it yet.
        panel.createHorizontalTrain(100);
        panel.render(holder.lockCanvas());
        panel.createTrainObject();

        // The arrow is a 24-pixel square centred at (456, 69), on the same row as the train that
        // follows.
        assertTrue(holder.pictures.contains(new Rect(444, 57, 468, 81)));
        assertTrue(panel.trainListHzLeft.isEmpty());
        requestedASecondAgo(panel, "trainGeneratedTimeHzLeft");
        panel.createTrainObject();
        HorizontalTrain train = panel.trainListHzLeft.get(0);
        // The new train's centre starts 49 pixels in from the right edge, at x 431, and heads
        // left.
        assertEquals(480 - 49, train.getX());
        assertEquals(69, train.getY());
        assertEquals(-1, train.getSpeed().getxDirection());
    }

    @Test
    public void trainsRunTheirLanesRoundTheCurvesAndScoreWhenTheyLeave() throws Exception {
        MainGamePanel panel = panel(startGame());
        HorizontalTrain right = panel.trainListHzRight.get(0);
        VerticalTrain down = downTrain(panel);
        boolean rightTurned = false;
        boolean downTurned = false;

        // 800 updates are enough for both trains to round their curves and leave the field.
        for (int i = 0; i < 800; i++) {
            panel.update();
            if (right.getSpeed().getxDirection() == 1 && right.getSpeed().getyDirection() == -1) {
                // The right-bound train is only diagonal (right and up) between x 160 and 245; the
                // down train only between y 215 and 278.
                assertTrue(right.getX() >= 160 && right.getX() <= 245);
                rightTurned = true;
            }
            if (down.getSpeed().getxDirection() == 1 && down.getSpeed().getyDirection() == 1) {
                assertTrue(down.getY() >= 215 && down.getY() <= 278);
                downTurned = true;
            }
        }

        assertTrue(rightTurned && downTurned);
        assertEquals(0, right.getSpeed().getxDirection());
        // Once going straight up the train shows its upright picture, taller than wide.
        assertTrue(right.getBitmap().getHeight() > right.getBitmap().getWidth());
        assertEquals(0, down.getSpeed().getyDirection());
        // All three lists emptying shows the trains were removed on leaving, and the score text
        // reads 3.
        assertTrue(panel.trainListHzRight.isEmpty() && panel.trainListVtUp.isEmpty()
                && panel.trainListVtDown.isEmpty());
        assertTrue(render(panel).contains("3"));
    }

    @Test
    public void aFollowerTooCloseToTheTrainAheadWaits() throws Exception {
        MainGamePanel panel = panel(startGame());
        // Two trains created back to back share the same start point, so the second is as close to
        // the first as it can be.
        panel.createHorizontalLeftTrain();
        panel.createHorizontalLeftTrain();
        HorizontalTrain leader = panel.trainListHzLeft.get(0);
        HorizontalTrain follower = panel.trainListHzLeft.get(1);

        panel.update();

        // After one update the leader has moved from 431 to 430 while the follower is still held
        // at 431.
        assertEquals(480 - 49 - 1, leader.getX());
        assertEquals(480 - 49, follower.getX());

        // Down lane: a follower on its curve keeps to the leader's left edge.
        VerticalTrain ahead = downTrain(panel);
        ahead.getSpeed().setxDirection(1);
        ahead.getSpeed().setyDirection(0);
        // The leader is already past the curve, heading right along y 278.
        ahead.updateCurve(230, 278);
        VerticalTrain behind = downTrain(panel);
        behind.getSpeed().setxDirection(1);
        // On the curve a train's place comes from its increment factor; here it starts at 0.5.
        behind.setIncrementFactor(0.5);
        behind.updateCurve(111, 262);
        panel.update();
        // With the leader far ahead the follower advances by the normal curve step, 0.5 + 0.005 =
        // 0.505.
        assertEquals(0.505, behind.getIncrementFactor(), 1e-9);
        // Pulled back to x 140 the leader is close ahead, so the next update leaves the follower's
        // factor at 0.505.
        ahead.updateCurve(140, 278);
        panel.update();
        assertEquals(0.505, behind.getIncrementFactor(), 1e-9);
    }

    @Test
    public void aTapHoldsATrainForThreeSecondsAndADragHurriesIt() throws Exception {
        MainGamePanel panel = panel(startGame());
        HorizontalTrain train = panel.trainListHzRight.get(0);
        // Puts the train at a known point so the taps below land on it.
        train.updateCurve(100, 185);

        // The first tap holds the train: update leaves it at 100.
        tap(panel, 100, 185);
        panel.update();
        assertEquals(100, train.getX());
        // A tap on a held train releases it, so it moves on to 101.
        tap(panel, 100, 185);
        panel.update();
        assertEquals(101, train.getX());

        tap(panel, 101, 185);
        // Backdating the hold by three seconds lets ResumeObject release the train, which then
        // moves to 102.
        train.setPausedTime(System.currentTimeMillis() - 3000);
        panel.ResumeObject();
        panel.update();
        assertEquals(102, train.getX());

        // A drag that starts on the train sets it to hurry: the next update moves DRAG_FACTOR 5
        // times the step of 1, from 102 to 107.
        touch(panel, MotionEvent.ACTION_DOWN, 102, 185);
        touch(panel, MotionEvent.ACTION_MOVE, 130, 185);
        touch(panel, MotionEvent.ACTION_UP, 130, 185);
        panel.update();
        assertEquals(107, train.getX());

        // Going up after its curve, a train is hit in its upright box.
        panel.createHorizontalRightTrain();
        HorizontalTrain upright = panel.trainListHzRight.get(1);
        upright.getSpeed().setxDirection(0);
        upright.getSpeed().setyDirection(-1);
        upright.updateCurve(245, 100);
        // The tap is 20 pixels below the centre: inside the upright box, whose half-height is half
        // the picture's 49-pixel width, but outside the 28-pixel-high lying box.
        tap(panel, 245, 120);
        assertTrue(upright.isPaused());
    }

    @Test
    public void bonusesShowOnTheirTimersAndScoreWhenTapped() throws Exception {
        MainGamePanel panel = panel(startGame());
        BonusPoints flower = (BonusPoints) field("flower").get(panel);
        BonusPoints clouds = (BonusPoints) field("clouds").get(panel);
        BonusPoints stars = (BonusPoints) field("stars").get(panel);
        long now = System.currentTimeMillis();

        // At the start none of the bonuses shows, so a tap on the flower's spot changes nothing.
        panel.update();
        tap(panel, 430, 180);
        assertFalse(flower.isAppered());

        // Backdating the last disappearance by 5, 10 and 20 seconds makes all three due on the
        // next update.
        flower.setDisappearTime(now - 5000);
        clouds.setDisappearTime(now - 10000);
        stars.setDisappearTime(now - 20000);
        panel.update();
        assertTrue(flower.isAppered() && clouds.isAppered() && stars.isAppered());
        // One tap on each showing bonus collects it and hides it again; together they bring the
        // score to 7.
        tap(panel, 430, 180);
        tap(panel, 250, 230);
        tap(panel, 40, 130);
        assertFalse(flower.isAppered() || clouds.isAppered() || stars.isAppered());
        assertTrue(render(panel).contains("7"));

        // The flower shows again, then backdating its appearance by 10 seconds makes the next
        // update hide it.
        flower.setDisappearTime(now - 5000);
        panel.update();
        flower.setAppearTime(now - 10000);
        panel.update();
        assertFalse(flower.isAppered());
        // A tap where a hidden bonus would be adds nothing, so the score stays at 7.
        tap(panel, 430, 180);
        assertTrue(render(panel).contains("7"));
    }

    @Test
    public void thePauseButtonStopsAndResumesTheLoop() throws Exception {
        AndroidGame game = startGame();
        FrameHolder holder = new FrameHolder();
        MainGameThread loop = new MainGameThread(holder, panel(game));
        Button pause = game.findViewById(R.id.pauseButton);
        assertEquals("Pause", pause.getText().toString());

        // The pause button sets the static MainGameThread.isPaused and swaps its label to Start.
        pause.performClick();
        assertEquals("Start", pause.getText().toString());
        loop.setRunning(true);
        loop.start();
        Thread.sleep(200);
        // While paused the loop never locks the canvas, so no frame is posted.
        assertEquals(0, holder.frames);

        pause.performClick();
        assertEquals("Pause", pause.getText().toString());
        Thread.sleep(200);
        loop.setRunning(false);
        loop.join(1000);
        assertTrue(holder.frames > 0);

        // A game left paused does not hold the next one.
        pause.performClick();
        startGame();
        assertFalse(MainGameThread.isPaused);
    }

    @Test
    public void theLoopRunsOnWhenTheSurfaceComesBack() throws Exception {
        AndroidGame game = startGame();
        MainGamePanel panel = panel(game);
        HorizontalTrain train = panel.trainListHzRight.get(0);
        Button pause = game.findViewById(R.id.pauseButton);
        // The game's own surface is created and then destroyed while paused, as when the screen
        // goes away and comes back.
        panel.surfaceCreated(panel.getHolder());
        pause.performClick();
        panel.surfaceDestroyed(panel.getHolder());
        // On its return the screen requeries any cursor it still manages, on a closed database.
        assertTrue(shadowOf(game).getManagedCursors().isEmpty());
        FrameHolder holder = new FrameHolder();

        // The surface comes back as a FrameHolder: the game must still be paused, must draw once
        // resumed, and must keep the same train objects.
        panel.surfaceCreated(holder);
        Thread.sleep(200);
        assertEquals("Start", pause.getText().toString());
        assertEquals(0, holder.frames);
        pause.performClick();
        Thread.sleep(200);
        panel.surfaceDestroyed(holder);
        assertTrue(holder.frames > 0);
        assertSame(train, panel.trainListHzRight.get(0));
        assertTrue(holder.texts.contains("Best : 0"));
    }

    @Test
    public void backAsksBeforeClosingTheGame() throws Exception {
        AndroidGame game = startGame();

        game.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close Rail Race ?", shadowOf(ask).getMessage().toString());
        // Idling the main looper lets the dialog's dismissal and any posted work run before the
        // checks.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aCollisionVibratesAndOpensTheResult() throws Exception {
        AndroidGame game = startGame();
        MainGamePanel panel = panel(game);
        panel.surfaceCreated(panel.getHolder());
        panel.createHorizontalLeftTrain();
        // A left-bound train and a down train placed on the same point overlap on the next update.
        panel.trainListHzLeft.get(0).updateCurve(92, 69);
        downTrain(panel).updateCurve(92, 69);

        panel.update();
        panel.surfaceDestroyed(panel.getHolder());

        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // The crash vibrates for 500 ms, closes the game and opens EndMenu with score, bonus
        // points and the game's length.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(game.isFinishing());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(EndMenu.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("score", -1));
        assertEquals(0, result.getIntExtra("bonusPoints", -1));
        long duration = result.getLongExtra("gameDuration", -1);
        // The game has only just started, so its length must be under a minute and not negative.
        assertTrue(duration >= 0 && duration < 60000);
    }
}
