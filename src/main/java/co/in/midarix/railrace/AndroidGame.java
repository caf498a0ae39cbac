package co.in.midarix.railrace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.in.midarix.railrace.databases.GameDatabaseOperations;
import co.in.midarix.railrace.thread.MainGameThread;

import java.util.Calendar;

/**
 * Full-screen game screen. On each create it resets today's best score when the date has changed,
 * then stacks the pause button over the game panel.
 */
public class AndroidGame extends Activity {
    /**
     * Static, so one reference is shared by every instance and replaced each time onCreate runs.
     */
    public static Vibrator v;
    private static final String TAG = AndroidGame.class.getSimpleName();
    private ProgressDialog pDialog;
    private int currentDate;
    private int todayDate;
    private GameDatabaseOperations gameDatabaseOperations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // get current date
            // one int a date: year, month and day as yyyymmdd
            Calendar now = Calendar.getInstance();
            currentDate = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            // get todays date
            gameDatabaseOperations = new GameDatabaseOperations(this);
            // The helper opened here is closed at the end of the try. If a step throws first,
            // closing is left to onStop.
            gameDatabaseOperations.createWriteModeDatabase();
            // The scores table is seeded with a single row, so only the first row is read. If the
            // cursor is empty, todayDate stays 0, which never equals a date, so the reset below
            // runs.
            Cursor crDate = gameDatabaseOperations.fetchTodayDate();
            startManagingCursor(crDate);
            if (crDate != null && crDate.getCount() > 0) {
                crDate.moveToFirst();
                todayDate = crDate.getInt(0);
            }
            // if current and todays date is not same update score, date
            if (currentDate != todayDate) {
                // The score is reset before the new date is stored.
                gameDatabaseOperations.updateTodayDefaultScore(0);
                gameDatabaseOperations.updateTodayDate(currentDate);
                // get todays date
                Cursor cr1Date = gameDatabaseOperations.fetchTodayDate();
                // The date is read back so todayDate holds what was actually stored.
                startManagingCursor(cr1Date);
                if (cr1Date != null && cr1Date.getCount() > 0) {
                    cr1Date.moveToFirst();
                    todayDate = cr1Date.getInt(0);
                }
                stopManagingCursor(cr1Date);
                cr1Date.close();
            }
            // The cursors are read and closed with the database, so a restart has none to requery.
            stopManagingCursor(crDate);
            crDate.close();
            gameDatabaseOperations.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The window features above must be requested before setContentView, which throws if they
        // come after it.
        FrameLayout fl = new FrameLayout(this);
        setContentView(fl);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added to fl. It is added after the panel, so it
        // draws on top of it.
        LinearLayout pause = (LinearLayout) inflater.inflate(R.layout.pausebutton, null);
        fl.addView(new MainGamePanel(this));
        fl.addView(pause);

        //getting system vibration service
        v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);


        // This lookup works only because the pause layout is already in the content view through
        // fl.
        final Button btPause = (Button) findViewById(R.id.pauseButton);
        // A new game starts unpaused under its Pause label, whatever the last one was left at.
        MainGameThread.isPaused = false;
        btPause.setTag(btPause.getText());
        btPause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The toggle is keyed on the button text. Only "Start" and "Pause" are set here,
                // so switching back depends on R.string.pause matching "Pause".
                if (btPause.getText().equals(getString(R.string.pause))) {
                    MainGameThread.isPaused = true;
                    btPause.setText("Start");
                } else {
                    MainGameThread.isPaused = false;
                    btPause.setText("Pause");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation. Only the positive button finishes, and the negative one just
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidGame.this);
        builder.setMessage(getString(R.string.closing_message) + getString(R.string.app_full_name) + " ?");

        builder.setPositiveButton(R.string.postive_button_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                finish();
            }
        });
        builder.setNegativeButton(R.string.negative_button_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameDatabaseOperations.closeDatabase();
    }

    @Override
    protected void onStop() {
        gameDatabaseOperations.closeDatabase();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
