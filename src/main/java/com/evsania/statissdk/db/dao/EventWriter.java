/*
 * Turns the four model types into rows of t_event. insert chooses a mapper by runtime type, and
 * each mapper copies its fields into an EventTable and tags it with a type code: 1 app, 2 event, 3
 * page, 4 exception. insertRow then converts the EventTable to ContentValues and writes it through
 * the shared write connector. deleteAll empties the table through the same connector.
 */
package com.evsania.statissdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.AppInfo;
import com.evsania.statissdk.model.EventInfo;
import com.evsania.statissdk.model.ExceptionInfo;
import com.evsania.statissdk.model.PageInfo;

public class EventWriter
{
    private static EventWriter instance = null;
    private DatabaseConnector connector = null;

    public EventWriter(Context context)
    {
        connector = DatabaseConnector.getWriteConnector(context);
    }

    /**
     * Lazy singleton with no synchronization; only the context from the first call is used.
     */
    public static EventWriter getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EventWriter(context);
        }
        return instance;
    }

    /**
     * Returns true unless SQLiteDatabase.insert reports -1. The database is closed only when no
     * transaction is open, so a caller in the middle of a transaction can keep using it.
     */
    private boolean insertRow(EventTable event)
    {
        ContentValues initialValues = new ContentValues();
		initialValues.put("user_id", event.accountId);
		initialValues.put("mobile", event.mobile);
        initialValues.put("type", event.type);
        initialValues.put("event_code", event.eventCode);
        initialValues.put("event_params", event.eventParams);
        initialValues.put("source_event_code", event.sourceEventCode);
        initialValues.put("source_event_params", event.sourceEventParams);
        initialValues.put("visit_start_time", event.visitStartTime);
        initialValues.put("visit_end_time", event.visitEndTime);
        initialValues.put("visit_duration", event.visitDuration);
        initialValues.put("visit_result", event.visitResult);
        initialValues.put("exception", event.exception);
        initialValues.put("remark", event.remark);

		SQLiteDatabase db = connector.openWritable(Thread.currentThread().getStackTrace()[2].getMethodName());
        long l = db.insert("t_event", null, initialValues);
		if (!db.inTransaction())
			connector.close(db, Thread.currentThread().getStackTrace()[2].getMethodName());
		return l != -1;
    }
	
	private boolean insertAppEvent(AppInfo app)
	{
		EventTable event = new EventTable();
		// actionType 1 gives AA001 and 2 gives AA002; any other value gives AA003, so actionType 5
		// also maps to AA003.
		event.eventCode = (app.actionType == 1 ? "AA001" : (app.actionType == 2 ? "AA002" : "AA003"));
		event.visitStartTime = app.actionTime;
		event.remark = app.appId;
		event.sourceEventCode = app.sourcePageCode;
		event.remark = app.remark;
		event.accountId = app.accountId;
		event.mobile = app.mobile;
		// Type 1 marks app rows; AppUtil.convertEvents copies only the common fields for them.
		event.type = 1;
		return insertRow(event);
	}
	
	private boolean insertEvent(EventInfo evt)
	{
		EventTable event = new EventTable();
		event.eventCode = evt.eventCode;
		event.eventParams = evt.eventParams;
		event.visitStartTime = evt.eventTime;
		event.sourceEventCode = evt.sourcePageCode;
		event.accountId = evt.accountId;
		event.mobile = evt.mobile;
		event.type = 2;
		return insertRow(event);
	}
	
	/**
	 * The exception code is stored as eventCode and the exception text in the exception column,
	 * tagged type 4.
	 */
	private boolean insertException(ExceptionInfo error)
	{
		EventTable event = new EventTable();
		event.eventCode = error.exceptionCode;
		event.exception = error.exceptionInfo;
		event.visitStartTime = error.exceptionTime;
		event.accountId = error.accountId;
		event.mobile = error.mobile;
		event.type = 4;
		return insertRow(event);
	}
	
	/**
	 * Page rows are the only ones that fill end time, duration and source params, tagged type 3.
	 */
	private boolean insertPage(PageInfo page)
	{
		EventTable event = new EventTable();
		event.eventCode = page.pageCode;
		event.eventParams = page.pageParams;
		event.sourceEventCode = page.sourcePageCode;
		event.sourceEventParams = page.sourcePageParams;
		event.visitStartTime = page.pageStartTime;
		event.visitEndTime = page.pageEndTime;
		event.visitDuration = page.visitDuration;
		event.accountId = page.accountId;
		event.mobile = page.mobile;
		event.type = 3;
		return insertRow(event);
	}
	
	/**
	 * A null where clause removes every row, and delete returns how many rows it removed, so an
	 * already empty table gives 0 and still reports true.
	 */
	public boolean deleteAll()
	{
		SQLiteDatabase db = connector.openWritable(Thread.currentThread().getStackTrace()[2].getMethodName());
		int l = db.delete("t_event", null, null);
		if (!db.inTransaction())
			connector.close(db, Thread.currentThread().getStackTrace()[2].getMethodName());
		return l != -1;
	}
	
	/**
	 * A null or unmatched obj fails every instanceof test, prints a message and returns false
	 * without touching the database.
	 */
	public boolean insert(Object obj)
	{
		boolean status = false;
		if (obj instanceof EventInfo)
			status = insertEvent((EventInfo)obj);
		else if (obj instanceof AppInfo)
			status = insertAppEvent((AppInfo)obj);
		else if (obj instanceof PageInfo)
			status = insertPage((PageInfo)obj);
		else if (obj instanceof ExceptionInfo)
			status = insertException((ExceptionInfo)obj);
		else
			System.out.println("Unknown object!");
		
		return status;
	}
}
