/*
 * Main menu with start, instructions and exit entries, all routed through one onClick. Each start
 * tap counts a launch in private preferences and records the first launch time. It then either
 * opens the game at once or first asks the player to rate the app. move shows a loading spinner
 * and starts the game activity, and onStop dismisses that spinner once the menu is hidden.
 */
package co.in.midarix.railrace.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import co.in.midarix.railrace.AndroidGame;
import co.in.midarix.railrace.R;

public class StartMenu extends Activity implements View.OnClickListener {
    private ProgressDialog pDialog;
    public static final String PREFS_NAME = "GameSettings";
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * Together with DAYS_UNTIL_PROMPT, this makes the rating prompt wait until 7 start taps or 3
     * days after the first one, whichever comes first.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String APP_TITLE = "Rail Race";
    private static final String APP_PNAME = "co.in.midarix.railrace";
    String showDialog;
    ProgressDialog pd;
    SharedPreferences myPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gamemenu);

        TextView tvStart = (TextView) findViewById(R.id.start);
        TextView tvAbout = (TextView) findViewById(R.id.instruction);
        TextView tvExit = (TextView) findViewById(R.id.exit);

        tvStart.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvExit.setOnClickListener(this);

    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.start:

                myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
                String prefName = (myPrefs.getString(showDialog, "true"));

                // The count goes up on each start tap, not on app start. It is committed before
                // the prompt check, so the count is kept even if the dialog is left open.
                long launch_count = myPrefs.getLong("launch_count", 0) + 1;
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.putLong("launch_count", launch_count);
                editor.commit();

                // Get date of first launch
                Long  date_firstLaunch = myPrefs.getLong("date_firstlaunch", 0);
                // 0 is the stored default and means no first launch is saved yet. After the first
                // save the time is never overwritten.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                    editor.commit();
                }

                // Wait at least n days or n launches before asking for a rating
                if ((launch_count < LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() < date_firstLaunch +(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))|| (prefName!="true"))
                {
                    move();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("If you enjoy using "+ APP_TITLE +", please take a moment to rate it. Thanks for your support!");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // This opens the app's store page without calling move, so this choice
                            // does not start the game.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME + "&hl=en")));
                        }
                    });
                    builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This starts the game but stores nothing, so the prompt shows again
                            // on the next start tap.
                            move();

                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            SharedPreferences.Editor editor = myPrefs.edit();
                            // This stores false under the same key that is read into prefName at
                            // the top of the start case.
                            editor.putString(showDialog, "false");
                            editor.commit();
                            move();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;

            case R.id.instruction:
                Intent inInstructions = new Intent(getApplicationContext(), Instructions.class);
                startActivity(inInstructions);
                break;

            case R.id.exit:
                ((Activity) v.getContext()).finish();

                break;
            default:

                break;

        }

    }

    public void move() {
        pDialog = new ProgressDialog(this);
        // Set progress dialog style spinner
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getString(R.string.loading_tracks));
        pDialog.setCancelable(false);
        pDialog.show();
        Intent iStart = new Intent(getApplicationContext(), AndroidGame.class);
        startActivity(iStart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
