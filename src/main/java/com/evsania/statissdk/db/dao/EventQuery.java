/*
 * Reads stored events back from t_event through a read connector. Each query opens the database,
 * runs raw SQL, walks the cursor, then closes the cursor and the database in that order. The name
 * of the calling method, taken from the stack trace, is passed as a tag to both open and close.
 * fromCursor maps one row, column by column name, onto an EventTable.
 */
package com.evsania.statissdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsania.statissdk.db.table.EventTable;

import java.util.ArrayList;

public class EventQuery
{
	private DatabaseConnector connector = null;
	private static EventQuery instance = null;
	protected EventQuery(Context context)
	{
		connector = DatabaseConnector.getReadConnector(context);
	}
	
	/**
	 * Every call builds a new instance with a fresh read connector rather than reusing the old
	 * one, so each DbManager.getInstance call replaces its query helper.
	 */
	public static synchronized EventQuery getInstance(Context context)
	{
		instance = new EventQuery(context);
		return instance;
	}
	
	/**
	 * Reads the cursor's current row, so the caller must already have moved it onto a row; the
	 * column names must match those in EventTableSchema.
	 */
	private EventTable fromCursor(Cursor cursor)
	{
		EventTable note = new EventTable();
		note.accountId = cursor.getString(cursor.getColumnIndex("user_id"));
		note.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		note.type = cursor.getInt(cursor.getColumnIndex("type"));
		note.eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
		note.eventParams = cursor.getString(cursor.getColumnIndex("event_params"));
		note.sourceEventCode = cursor.getString(cursor.getColumnIndex("source_event_code"));
		note.sourceEventParams = cursor.getString(cursor.getColumnIndex("source_event_params"));
		note.visitStartTime = cursor.getString(cursor.getColumnIndex("visit_start_time"));
		note.visitEndTime = cursor.getString(cursor.getColumnIndex("visit_end_time"));
		note.visitResult = cursor.getString(cursor.getColumnIndex("visit_result"));
		note.visitDuration = cursor.getString(cursor.getColumnIndex("visit_duration"));
		note.exception = cursor.getString(cursor.getColumnIndex("exception"));
		note.remark = cursor.getString(cursor.getColumnIndex("remark"));
		return note;
	}

    /**
     * 返回所有获取的记录的个数
     */
    public long count2()
    {
		// Index 0 is getStackTrace and index 1 is count2 itself, so index 2 is the method that
		// called count2, used as the tag for open and close.
		SQLiteDatabase db = connector.openReadable(Thread.currentThread().getStackTrace()[2].getMethodName());
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT count(*) FROM ").append("t_event");

		Cursor cursor = db.rawQuery(buffer.toString(), null);
		long num = 0;
		// count(*) yields a single row; num stays 0 if the cursor has none.
		if (cursor.moveToNext())
		{
			num = cursor.getLong(0);
		}

		cursor.close();

		connector.close(db, Thread.currentThread().getStackTrace()[2].getMethodName());

		return num;
    }
	
	public ArrayList<EventTable> queryAll()
	{
		SQLiteDatabase db = connector.openReadable(Thread.currentThread().getStackTrace()[2].getMethodName());
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ").append("t_event");
		
        Cursor cur = db.rawQuery(buffer.toString(), null);
		ArrayList<EventTable> result = new ArrayList<EventTable>();

		while (cur.moveToNext())
		{
			EventTable note = fromCursor(cur);
			result.add(note);
		}

		cur.close();

		connector.close(db, Thread.currentThread().getStackTrace()[2].getMethodName());

		return result;
	}
	
}
