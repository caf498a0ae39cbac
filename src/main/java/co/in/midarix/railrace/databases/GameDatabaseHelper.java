/*
 * Creates and upgrades the game's SQLite file: a scores table holding one seeded row of best
 * score, today's best score and today's date, and an images table with a blob column. The other
 * classes' unfiltered updates change this seed row.
 */
package co.in.midarix.railrace.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper
{

    public static final String DATABASE_NAME = "game_Database";

    public static final String TABLE_NAME1 = "scores";

    public static final String S_NUMBER = "_id";
    public static final String BEST_SCORE = "bestScore";
    public static final String TODAY_SCORE = "todayBestScore";
    public static final String TODAY_DATE = "todayDate";

    public static final String TABLE_NAME2 = "images";
    public static final String IMAGE = "image";
    private static final String SCORE_QUERY = "CREATE TABLE scores ( " + S_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BEST_SCORE + " INTEGER DEFAULT 0, " + TODAY_SCORE + " INTEGER DEFAULT 0, " + TODAY_DATE + " INTEGER DEFAULT 0)";
    private static final String IMAGES_QUERY = "CREATE TABLE images ( " + S_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMAGE + " BLOB)";
    /**
     * Only bestScore is given, so todayBestScore and todayDate take their column default of 0, and
     * the first date check finds 0 and resets.
     */
    static final String INSERT_QUERY = "INSERT INTO scores (bestScore) VALUES (0)";
    private static final String TAG = GameDatabaseHelper.class.getSimpleName();

    public GameDatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase gameDB)
    {
        gameDB.execSQL(SCORE_QUERY);
        gameDB.execSQL(IMAGES_QUERY);
        gameDB.execSQL(INSERT_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase gameDB, int oldVersion, int newVersion)
    {
        // A version change drops both tables and every stored score, then rebuilds them and
        // reseeds the single row.
        gameDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
        gameDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2);
        onCreate(gameDB);
    }
}
