/*
 * Shows the result of a finished run and keeps the stored records up to date. onCreate reads the
 * score, bonus points and run time from the intent extras. It raises today's best and the all-time
 * best in the single scores row when the new score beats them, then fills the text views. Its
 * buttons replay the game, go to the start menu, or open the score list with the same extras so
 * that list can come back here.
 */
package co.in.midarix.railrace.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.in.midarix.railrace.AndroidGame;
import co.in.midarix.railrace.R;
import co.in.midarix.railrace.databases.GameDatabaseOperations;

import java.util.concurrent.TimeUnit;

public class EndMenu extends Activity {

    private int totalScore;
    private int bonusPoints;
    private long duration;
    private ProgressDialog pDialog;
    private int highestScore;
    private int todayScore;
    private GameDatabaseOperations gameDatabaseOperations;
    private static final String TAG = EndMenu.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.endmenu);

        // get previous score
        Bundle extras = getIntent().getExtras();
        // Missing keys read as 0.
        totalScore = extras.getInt("score");
        bonusPoints = extras.getInt("bonusPoints");
        // This value is in milliseconds. A missing key gives 0, shown as 0 : 0.
        duration = extras.getLong("gameDuration");

        // Whole seconds are split into minutes and the rest: 125000 ms gives 125 s, so min is 2
        // and sec is 5.
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration);
        long min = sec / 60;
        sec = sec % 60;

        try {
            gameDatabaseOperations = new GameDatabaseOperations(this);
            gameDatabaseOperations.createWriteModeDatabase();
            Cursor crToday = gameDatabaseOperations.fetchTodayBestScore();
            startManagingCursor(crToday);
            // clearAllScores seeds the row again, so there is always one to compare and write.
            if (crToday != null && crToday.getCount() > 0) {
                crToday.moveToFirst();
                todayScore = crToday.getInt(0);
                // The test is strictly greater, so a tie leaves the row alone. Reopening this
                // screen with the same extras writes nothing unless the stored values were
                // lowered, for example by clearing all scores.
                if (totalScore > todayScore) {
                    gameDatabaseOperations.updateTodayScore(totalScore);
                    todayScore = totalScore;
                }
            }
            // fetching highest score from the database
            Cursor crHighest = gameDatabaseOperations.fetchHighestScore();
            startManagingCursor(crHighest);
            if (crHighest != null && crHighest.getCount() > 0) {
                crHighest.moveToFirst();
                highestScore = crHighest.getInt(0);
                // This check is separate from today's best: a score of 50 against today 30 and
                // best 80 raises only today's best.
                if (totalScore > highestScore) {
                    gameDatabaseOperations.updateBestScore(totalScore);
                    highestScore = totalScore;
                }
            }

            // Reached only when nothing above throws. The cursors are read and closed with the
            // database, so a restart has none to requery.
            stopManagingCursor(crToday);
            crToday.close();
            stopManagingCursor(crHighest);
            crHighest.close();
            gameDatabaseOperations.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvTotalScore = (TextView) findViewById(R.id.totalScore);
        tvTotalScore.setText(Integer.toString(totalScore));
        TextView tvScoreByBonusScore = (TextView) findViewById(R.id.scoreByBonus);
        tvScoreByBonusScore.setText(Integer.toString(bonusPoints));
        TextView tvGameDuration = (TextView) findViewById(R.id.gameDurationTime);
        // Seconds are not zero-padded, so 2 minutes 5 seconds reads "2 : 5".
        tvGameDuration.setText(Long.toString(min) + " : " + Long.toString(sec));

        TextView tvYourBest = (TextView) findViewById(R.id.yourBestScore);
        tvYourBest.setText(Integer.toString(highestScore));
        TextView tvTodayBest = (TextView) findViewById(R.id.todayBestScore);
        tvTodayBest.setText(Integer.toString(todayScore));

        Button btRetry = (Button) findViewById(R.id.buttonRetry);
        btRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                move();
            }
        });

        Button btOk = (Button) findViewById(R.id.buttonOk);
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // EndMenu is not finished here, so it stays beneath the new StartMenu.
                Intent inOk = new Intent().setClass(getApplicationContext(), StartMenu.class);
                startActivity(inOk);
            }
        });

        Button btMoreScore = (Button) findViewById(R.id.buttonMoreScore);
        btMoreScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inMoreScore = new Intent().setClass(getApplicationContext(), MoreScore.class);
                // Passing the received extras lets MoreScore's Back button rebuild this screen
                // with the same score.
                inMoreScore.putExtras(extras);
                startActivity(inMoreScore);
            }
        });
    }

    public void move() {
        pDialog = new ProgressDialog(this);
        // Set progress dialog style spinner
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getString(R.string.loading_tracks));
        pDialog.setCancelable(false);
        // The user cannot cancel the spinner. It stays up until onStop dismisses it once the game
        // activity covers this one.
        pDialog.show();

        Intent inReplay = new Intent().setClass(getApplicationContext(), AndroidGame.class);
        startActivity(inReplay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pDialog is set only by move, so it is null when the screen stops without Retry being
        // pressed.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
