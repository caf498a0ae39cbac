/*
 * Wraps the game database for the activities. A caller opens it with createWriteModeDatabase,
 * reads through cursors or writes through updates, then closes it with closeDatabase. Every update
 * has no where clause, so it changes all rows of scores. The only inserts shown, the helper's seed
 * and clearAllScores, keep that table to one row.
 */
package co.in.midarix.railrace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class GameDatabaseOperations
{

    private static final String TAG = GameDatabaseOperations.class.getSimpleName();
    private SQLiteDatabase gameDB;
    private Context mContext;
    private GameDatabaseHelper dbHelper;

    public GameDatabaseOperations(Context context)
    {
        mContext = context;
    }

    public void createWriteModeDatabase() throws SQLException
    {
        // Version 2 is passed to the helper, so opening a file stored at an older version runs its
        // onUpgrade, which drops and reseeds the tables.
        dbHelper = new GameDatabaseHelper(mContext, GameDatabaseHelper.DATABASE_NAME, null, 2);
        gameDB = dbHelper.getWritableDatabase();
    }

    public void closeDatabase() throws SQLException
    {
        // Closing the helper also closes gameDB, so any later read or write needs
        // createWriteModeDatabase first.
        dbHelper.close();
    }


    public void updateTodayDefaultScore(int score) throws SQLException
    {
        ContentValues values = new ContentValues();
        values.put(GameDatabaseHelper.TODAY_SCORE, 0);
        gameDB.update(GameDatabaseHelper.TABLE_NAME1, values, null, null);
    }

    public void updateBestScore(int score) throws SQLException
    {
        ContentValues values = new ContentValues();
        values.put(GameDatabaseHelper.BEST_SCORE, score);
        gameDB.update(GameDatabaseHelper.TABLE_NAME1, values, null, null);
    }


    public void updateTodayScore(int score)
    {
        ContentValues values = new ContentValues();
        values.put(GameDatabaseHelper.TODAY_SCORE, score);
        gameDB.update(GameDatabaseHelper.TABLE_NAME1, values, null, null);
    }

    public void updateTodayDate(int date)
    {
        ContentValues values = new ContentValues();
        values.put(GameDatabaseHelper.TODAY_DATE, date);
        gameDB.update(GameDatabaseHelper.TABLE_NAME1, values, null, null);
    }


    public Cursor fetchAllScores() throws SQLException
    {
        // DISTINCT drops repeated values and the rows come highest first. With bestScore values
        // 40, 40 and 25, the cursor holds 40 then 25.
        String q = "SELECT DISTINCT bestScore  from scores ORDER BY bestScore DESC";
        return gameDB.rawQuery(q, null);

    }

    public Cursor fetchHighestScore() throws SQLException
    {
        // The query is neither ordered nor limited, so callers take the first row, which is the
        // seed row.
        String q = "SELECT bestScore FROM scores";
        return gameDB.rawQuery(q, null);

    }

    public Cursor fetchTodayBestScore() throws SQLException
    {
        String q = "SELECT todayBestScore FROM scores";
        return gameDB.rawQuery(q, null);

    }

    public Cursor fetchTodayDate() throws SQLException
    {
        String q = "SELECT todayDate FROM scores";
        return gameDB.rawQuery(q, null);

    }

    public void clearAllScores()
    {
        // Deletes every row, including the seed, then seeds the row again as on a new install, so
        // the updates have their row to change.
        gameDB.delete(GameDatabaseHelper.TABLE_NAME1, null, null);
        gameDB.execSQL(GameDatabaseHelper.INSERT_QUERY);
    }

}
