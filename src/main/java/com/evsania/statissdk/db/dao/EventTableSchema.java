/*
 * Builds the CREATE TABLE statement for t_event: an integer _id primary key, an integer type
 * column and text columns for every other field. IF NOT EXISTS lets init run again without error
 * once the table exists. EventWriter and EventQuery name these columns by literal strings, so a
 * rename here must be repeated in both.
 */
package com.evsania.statissdk.db.dao;

public final class EventTableSchema
{
	public static String createTableSql()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE  IF NOT EXISTS ").append("t_event").append('(');
        buffer.append("_id").append(" INTEGER PRIMARY KEY, ");
		buffer.append("user_id").append(" TEXT,");
		buffer.append("mobile").append(" TEXT,");
        buffer.append("type").append(" INTEGER,");
        buffer.append("event_code").append(" TEXT,");
        buffer.append("event_params").append(" TEXT,");
        buffer.append("source_event_code").append(" TEXT,");
        buffer.append("source_event_params").append(" TEXT,");
        buffer.append("visit_start_time").append(" TEXT,");
        buffer.append("visit_end_time").append(" TEXT,");
        buffer.append("visit_result").append(" TEXT,");
        buffer.append("visit_duration").append(" TEXT,");
        buffer.append("exception").append(" TEXT,");
        buffer.append("remark").append(" TEXT);");
 
        return buffer.toString();
    }
}
