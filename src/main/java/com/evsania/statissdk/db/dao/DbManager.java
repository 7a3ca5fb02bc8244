/*
 * Single entry point to the event store. getInstance wires up a shared connector, writer and query
 * helper, init creates the t_event table, and the other methods pass inserts, deletes, reads and
 * counts on to EventWriter and EventQuery. All fields are static, so every caller shares the same
 * state.
 */
package com.evsania.statissdk.db.dao;

import android.content.Context;

import com.evsania.statissdk.db.table.EventTable;

import java.util.ArrayList;

public class DbManager
{
	private static Context appContext;
	private static DatabaseConnector connector = null;
	private static EventWriter writer = null;
	private static EventQuery queryHelper = null;
	private static DbManager instance = null;
	
	/**
	 * Replaces the context and query helper on every call, but builds the instance, connector and
	 * writer only on the first call, so later contexts never reach the writer.
	 */
	public static synchronized DbManager getInstance(Context context)
	{
        appContext = context;
        queryHelper = EventQuery.getInstance(appContext);
        if (instance == null)
        {
            instance = new DbManager();
            connector = DatabaseConnector.getWriteConnector(appContext);
            writer = EventWriter.getInstance(appContext);
        }

        return instance;
    }

    /**
     * 创建表
     */
    private void createTable()
    {
        if (!connector.executeSql(EventTableSchema.createTableSql() ))
            System.out.println("create table T_Note failure!");
    }

    public void init(){
        createTable();
    }
	
	public boolean insert(Object obj)
	{
		return writer.insert(obj);
	}

	public boolean clear()
    {
        return writer.deleteAll();
    }
	
	public ArrayList<EventTable> queryAll()
	{
		return queryHelper.queryAll();
	}

    public long count(){
        return queryHelper.count2();
    }
}
