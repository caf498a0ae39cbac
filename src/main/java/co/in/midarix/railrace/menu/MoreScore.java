package co.in.midarix.railrace.menu;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import co.in.midarix.railrace.R;
import co.in.midarix.railrace.databases.GameDatabaseOperations;

import java.util.ArrayList;

/**
 * Lists distinct stored best scores, highest first, with back and clear-all buttons.
 */
public class MoreScore extends ListActivity {
    private int score;
    private ArrayList<Integer> scoreList;
    private GameDatabaseOperations gameDatabaseOperations;
    private ArrayAdapter<Integer> listAdapter;
    private static final String TAG = MoreScore.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morescore);
        scoreList = new ArrayList<Integer>();
        // get previous score
        Bundle bundle = this.getIntent().getExtras();
        // Throws if started without extras.
        score = bundle.getInt("score");
        gameDatabaseOperations = new GameDatabaseOperations(this);
        gameDatabaseOperations.createWriteModeDatabase();
        Cursor crAllScores = gameDatabaseOperations.fetchAllScores();
        startManagingCursor(crAllScores);
        if (crAllScores != null && crAllScores.getCount() > 0) {
            // The cursor starts before the first row, so calling moveToNext before each read
            // covers every row. The count check keeps this loop away from an empty cursor.
            while (!crAllScores.isLast()) {
                crAllScores.moveToNext();
                scoreList.add(crAllScores.getInt(0));
            }
        }
        // The list is filled once here. A clear takes effect by restarting the activity.
        listAdapter = new ArrayAdapter<Integer>(this, R.layout.scoretext, scoreList);
        setListAdapter(listAdapter);
        Button btBack = (Button) findViewById(R.id.buttonBack);
        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inBack = new Intent().setClass(getApplicationContext(), EndMenu.class);
                inBack.putExtras(bundle);
                startActivity(inBack);
            }
        });

        // The database was closed at the end of onCreate, so it is reopened here. The activity
        // then restarts so the cleared list shows, and the old instance stays on the back stack.
        Button btClearAll = (Button) findViewById(R.id.butttonClearAll);
        btClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameDatabaseOperations.createWriteModeDatabase();
                gameDatabaseOperations.clearAllScores();
                gameDatabaseOperations.closeDatabase();
                Intent inClear = new Intent().setClass(getApplicationContext(), MoreScore.class);
                inClear.putExtras(bundle);
                startActivity(inClear);
            }
        });
        // Closed here, with the cursor read above, so a restart has none to requery. The clear
        // button opens and closes its own connection.
        stopManagingCursor(crAllScores);
        crAllScores.close();
        gameDatabaseOperations.closeDatabase();
    }
}
