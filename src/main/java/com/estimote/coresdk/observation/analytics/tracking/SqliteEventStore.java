/*
 * Keeps analytics events in one SQLite table, ordered for reading and trimming by their timestamp
 * column. Reads return up to a limit of the oldest rows, and deletion removes every row at or
 * before a timestamp. Each insert first evicts the oldest timestamp once the table would exceed
 * maxEvents rows. Location is split into nullable latitude and longitude columns, and the
 * foreground flag is stored as 0 or 1.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.estimote.coresdk.cloud.model.CloudEvent;
import com.estimote.coresdk.cloud.model.EventType;

import java.util.ArrayList;
import java.util.List;

class SqliteEventStore implements EventStore {

  private class EventDatabaseHelper extends SQLiteOpenHelper {

    public EventDatabaseHelper(Context context) {
      // Version 1; raising it runs onUpgrade, which drops all stored events.
      super(context, "ESTIMOTE_ANALYTICS.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE events (" + "deviceId text, " + "event_type text, " +
                 "foreground integer, " + "latitude real, " + "longitude real, " +
                 "region text, " + "timestamp integer" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS events");
      onCreate(db);
    }
  }

  private final EventDatabaseHelper dbHelper;

  /**
   * Cap on stored rows; addEvent evicts before inserting past it.
   */
  private int maxEvents = 1000;

  SqliteEventStore(Context context) {
    dbHelper = new EventDatabaseHelper(context);
  }

  private CloudEvent readEvent(Cursor cursor) {
    final CloudEvent event = new CloudEvent();
    event.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
    event.eventType = EventType.fromValue(cursor.getString(cursor.getColumnIndex("event_type")));
    event.foreground = cursor.getInt(cursor.getColumnIndex("foreground")) == 1;
    event.region = cursor.getString(cursor.getColumnIndex("region"));
    event.gpsLocation = hasLocation(cursor) ? new CloudEvent.GpsLocation(
        cursor.getDouble(cursor.getColumnIndex("latitude")),
        cursor.getDouble(cursor.getColumnIndex("longitude"))) : null;
    event.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    return event;
  }

  private String buildSelectQuery(int limit, String columns) {
    // Ascending timestamp order puts the oldest events first, e.g. limit 100 yields the 100 oldest
    // rows.
    return "select " + columns + " from events order by timestamp asc limit " + limit;
  }

  private ContentValues toContentValues(CloudEvent e) {
    final ContentValues values = new ContentValues();
    values.put("deviceId", e.deviceId);
    values.put("event_type", e.eventType.value);
    values.put("foreground", e.foreground ? 1 : 0);
    values.put("region", e.region);
    // Events without a location store SQL NULL in both columns.
    values.put("latitude", e.gpsLocation != null ? e.gpsLocation.latitude : null);
    values.put("longitude", e.gpsLocation != null ? e.gpsLocation.longitude : null);
    values.put("timestamp", e.timestamp);
    return values;
  }

  private boolean hasLocation(Cursor cursor) {
    // True when at least one coordinate is present; toContentValues writes both or neither.
    return !cursor.isNull(cursor.getColumnIndex("latitude")) ||
           !cursor.isNull(cursor.getColumnIndex("longitude"));
  }

  @Override
  public int count() {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor cursor = db.rawQuery("select count(*) from events", null);

    // count(*) returns exactly one row, so the first move lands on it.
    cursor.moveToNext();
    int result = cursor.getInt(0);

    cursor.close();

    return result;
  }

  @Override
  public List<CloudEvent> getEvents(int limit) {
    final List<CloudEvent> events = new ArrayList<>();

    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final Cursor cursor = db.rawQuery(buildSelectQuery(limit, "*"), null);

    while (cursor.moveToNext()) {
      events.add(readEvent(cursor));
    }

    cursor.close();

    return events;
  }

  @Override
  public void deleteEventsUpTo(long timestamp) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Removes every row whose timestamp is up to and including the argument.
    db.delete("events", "timestamp <= ?", new String[]{String.valueOf(timestamp)});
  }

  @Override
  public void addEvent(CloudEvent event) {
    // At the cap, e.g. 1000 rows, 1001 > 1000 so the oldest is evicted first, leaving 1000 after
    // the insert.
    if (count() + 1 > maxEvents) {
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      // The subquery picks the single smallest timestamp, but every row sharing that value is
      // deleted.
      db.delete("events", "timestamp in (" + buildSelectQuery(1, "timestamp") + ")", null);
    }

    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.insert("events", null, toContentValues(event));
  }
}
