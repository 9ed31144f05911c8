/*
 * Stores imported crosswords in SQLite, one row per puzzle: a unique filename, a title, the full
 * text content, the date as epoch milliseconds, a completion ratio, and the saved cursor row,
 * column and direction. getInstance hands out one lazily created helper per process. addPuzzle
 * inserts with zero progress, and listCrosswordHistory returns summaries newest first. The
 * remaining methods read or rewrite single fields by id as a game progresses. Each method gets the
 * database from the helper at the time of the call and closes any cursor it opens.
 */
package com.belrovio.crossword.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belrovio.crossword.engine.game.Coordinate;
import com.belrovio.crossword.engine.game.CrosswordGameSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataSource extends SQLiteOpenHelper {

    public static final String CROSSWORD_TABLE = "crossword_data";
    public static final String CROSSWORD_TITLE = "crossword_title";

    public static final String FILENAME = "file_name";
    public static final String CROSSWORD_DATE = "date";
    public static final String COMPLETION_RATIO = "completion_ratio";

    public static final String TEXT_CONTENT = "text_content";
    public static final String CURRENT_ROW = "current_row";
    public static final String CURRENT_COL = "current_col";
    public static final String CURRENT_DIRECTION = "current_direction";

    /**
     * onUpgrade has an empty body, so raising this number leaves existing tables unchanged.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "crossword";
    public static final String _ID = "_id";
    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static DataSource instance;

    public static DataSource getInstance(Context context) {
        if (instance == null) {
            instance = new DataSource(context);
        }
        return instance;
    }

    private DataSource(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file does not yet exist. The builder produces
        // "CREATE TABLE crossword_data(_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT
        // UNIQUE NOT NULL, crossword_title TEXT NOT NULL, ..., current_direction INTEGER NOT
        // NULL)".
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(CROSSWORD_TABLE);
        builder.append("(");     //schema begin
        builder.append(_ID); //primary key
        builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(FILENAME);
        builder.append(" TEXT UNIQUE NOT NULL, ");
        builder.append(CROSSWORD_TITLE);
        builder.append(" TEXT NOT NULL, ");
        builder.append(TEXT_CONTENT);
        builder.append(" TEXT NOT NULL, ");
        builder.append(CROSSWORD_DATE);
        builder.append(" INTEGER NOT NULL, ");
        builder.append(COMPLETION_RATIO);
        builder.append(" REAL NOT NULL, ");
        builder.append(CURRENT_ROW);
        builder.append(" INTEGER NOT NULL, ");
        builder.append(CURRENT_COL);
        builder.append(" INTEGER NOT NULL, ");
        builder.append(CURRENT_DIRECTION);
        builder.append(" INTEGER NOT NULL");
        builder.append(")");
        db.execSQL(builder.toString());

    }

    //for now nothing
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public long addPuzzle(String filename, long date, String textContent, String crosswordTitle) {
        ContentValues values = new ContentValues();
        values.put(FILENAME, filename);
        values.put(CROSSWORD_TITLE, crosswordTitle);
        values.put(TEXT_CONTENT, textContent);
        values.put(CROSSWORD_DATE, date);
        // Every column is NOT NULL, so a new row gets zero progress, cursor (0, 0) and the across
        // direction.
        values.put(COMPLETION_RATIO, 0);
        //the following are placeholders
        values.put(CURRENT_ROW, 0);
        values.put(CURRENT_COL, 0);
        // ContentValues stores the boolean as integer 1; getGameStatus reads it back with getInt
        // != 0.
        values.put(CURRENT_DIRECTION, true);
        SQLiteDatabase database = getWritableDatabase();
        // insert returns the new row id, or -1 when the row is rejected, for example when a
        // filename repeats under the UNIQUE constraint.
        long id = database.insert(CROSSWORD_TABLE, null, values);
        return id;
    }

    public void removeCrosswords(List<Long> ids) {

        // An empty list returns without opening the database. Otherwise the ids become a comma
        // list, so [4, 7] gives "_id in (4,7)".
        if (ids.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = _ID + " in (" + TextUtils.join(",", ids) + ")";
        db.delete(CROSSWORD_TABLE, whereClause, null);
    }

    public boolean fileExists(String filename) {
        SQLiteDatabase db = getReadableDatabase();
        //check if file already exists
        String sql = "SELECT 1 FROM " + CROSSWORD_TABLE + " WHERE " + FILENAME + "=? LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{filename});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public String getCrosswordContent(long id) {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT " + TEXT_CONTENT + " FROM " + CROSSWORD_TABLE + " WHERE " + _ID + "=" + id + " LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        String content = null;
        // Returns null when no row has this id.
        if (cursor.moveToNext()) {
            content = cursor.getString(0);
        }
        cursor.close();
        return content;
    }

    public CrosswordGameSummary getCrosswordById(long id) {
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = new String[]{_ID, FILENAME, CROSSWORD_TITLE, CROSSWORD_DATE, COMPLETION_RATIO};
        Cursor cursor = db.query(CROSSWORD_TABLE, columns, _ID + "=" + id, null, null, null,
                CROSSWORD_DATE + " DESC");

        CrosswordGameSummary summary = null;

        // Returns null when no row matches. The REAL ratio column is read with getInt, matching
        // the int values written by updateCompletionRatio.
        if (cursor.moveToNext()) {
            summary = new CrosswordGameSummary();
            summary.id = cursor.getLong(0);
            summary.filename = cursor.getString(1);
            summary.title = cursor.getString(2);
            summary.date = Calendar.getInstance();
            summary.date.setTimeInMillis(cursor.getLong(3));
            summary.completionRatio = cursor.getInt(4);
            cursor.close();
        } else {
            cursor.close();
        }
        return summary;
    }

    public List<CrosswordGameSummary> listCrosswordHistory() {
        SQLiteDatabase db = getReadableDatabase();

        List<CrosswordGameSummary> summaryList = new ArrayList<>();

        String[] columns = new String[]{_ID, FILENAME, CROSSWORD_TITLE, CROSSWORD_DATE, COMPLETION_RATIO};
        // Rows are ordered by date, newest first. An empty table gives an empty list.
        Cursor cursor = db.query(CROSSWORD_TABLE, columns, null, null, null, null,
                CROSSWORD_DATE + " DESC");

        while (cursor.moveToNext()) {
            CrosswordGameSummary summary = new CrosswordGameSummary();
            summary.id = cursor.getLong(0);
            summary.filename = cursor.getString(1);
            summary.title = cursor.getString(2);
            summary.date = Calendar.getInstance();
            summary.date.setTimeInMillis(cursor.getLong(3));

            summary.completionRatio = cursor.getInt(4);
            summaryList.add(summary);
        }
        cursor.close();
        return summaryList;
    }

    public GameStatus getGameStatus(long id) {
        String[] columns = new String[]{CURRENT_ROW, CURRENT_COL, CURRENT_DIRECTION};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(CROSSWORD_TABLE, columns, _ID + "=" + id, null, null, null, null);

        GameStatus status = null;

        if (cursor.moveToNext()) {
            status = new GameStatus();
            int row = cursor.getInt(0);
            int col = cursor.getInt(1);
            // The coordinate is built as (col, row), matching updateGameStatus, which stores
            // coordinate.down as the row and coordinate.across as the column.
            status.coordinate = new Coordinate(col, row);
            status.isOrientationAcross = cursor.getInt(2) != 0;
            cursor.close();
        } else {
            cursor.close();
        }
        // Returns null when no row has this id.
        return status;
    }

    public void updateGameStatus(long id, GameStatus status) {
        ContentValues values = new ContentValues();
        // Both status and status.coordinate must be non-null.
        values.put(CURRENT_ROW, status.coordinate.down);
        values.put(CURRENT_COL, status.coordinate.across);
        values.put(CURRENT_DIRECTION, status.isOrientationAcross);

        SQLiteDatabase db = getWritableDatabase();
        // An id with no row updates nothing and raises no error.
        db.update(CROSSWORD_TABLE, values, _ID + "=" + id, null);
    }

    public void updateCrosswordContent(long id, String content) {
        ContentValues values = new ContentValues();
        values.put(TEXT_CONTENT, content);
        SQLiteDatabase db = getWritableDatabase();
        db.update(CROSSWORD_TABLE, values, _ID + "=" + id, null);
    }

    /**
     * Returns 0 for a missing id and also for an unstarted puzzle, so callers cannot tell the two
     * apart.
     */
    public int getCrosswordRatio(long id) {
        String[] columns = new String[]{COMPLETION_RATIO};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(CROSSWORD_TABLE, columns, _ID + "=" + id, null, null, null, null);

        int ratio = 0;

        if (cursor.moveToNext()) {
            ratio = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return ratio;
    }

    public void updateCompletionRatio(long id, int completionRatio) {
        String whereClause = _ID + "=" + id;
        ContentValues values = new ContentValues();
        values.put(COMPLETION_RATIO, completionRatio);
        SQLiteDatabase db = getWritableDatabase();
        db.update(CROSSWORD_TABLE, values, whereClause, null);
    }

    /**
     * Holder for the saved cursor cell and direction, passed between getGameStatus,
     * updateGameStatus and callers.
     */
    public static class GameStatus {
        public Coordinate coordinate;
        public boolean isOrientationAcross;
    }
}
