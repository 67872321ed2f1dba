/*
 * Keeps the app's local SQLite store in four tables: user details, appointments, tickets, and
 * feedback rows that hold a question-and-answer JSON string. Callers first run
 * createTablesIfMissing(), which creates the tables only when the database file is not yet on
 * disk. They then run openDatabase(), which sets the shared db field that every insert, update,
 * delete and query method uses. The data methods build ContentValues or where clauses from the
 * column-name fields, and two cleanup methods walk every ticket or feedback row, parse its stored
 * date text and delete the older rows. close() shuts db, so openDatabase() must run again before
 * further data calls.
 */
package com.evmenix.cvm2app1.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evmenix.cvm2app1.model.UserModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CvmDatabaseHelper extends SQLiteOpenHelper
{
	//defining data base version
	private static final int DATABASE_VERSION = 2;
	//defining data base path
	private String DB_PATH = "";
	//defining data base name
	private static final String DB_NAME = "DB_CVM";
	/**
	 * Used only in the constructor, to find the folder that holds the database file.
	 */
	private Context c;
	/**
	 * The single connection every data method uses; it stays null until openDatabase() runs, and
	 * createTablesIfMissing() and close() close it.
	 */
	private SQLiteDatabase db;



	/**
	 * The table names are spliced into both the create statements and every query, so one edit
	 * here changes schema and access together.
	 */
	private final String userTable = "user_detail";
	private final String appointmentTable = "my_appointment";
	private final String ticketTable = "my_ticket";
	//for storing QnA json string
	private final String feedbackTable = "feedback";

	/****creating user table******/
	private final String createUserTableSql =
			"create table "
					+ userTable
					+" (user_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"user_date TEXT NOT NULL, " +
					"user_mobile_no TEXT NOT NULL, user_country_code TEXT NOT NULL, language INTEGER)"
					+ ";";


	/****creating appointment table******/

	private final String createAppointmentTableSql =
			"create table "
					+ appointmentTable
					+" (appo_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"appo_no TEXT NOT NULL, appo_branch_name TEXT NOT NULL, appo_service TEXT NOT NULL, appo_date TEXT NOT NULL, appo_time TEXT NOT NULL)"
					+ ";";

	/****creating ticket table******/

	private final String createTicketTableSql =
			"create table "
					+ ticketTable
					+" (ticket_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"ticket_no TEXT NOT NULL, ticket_branch_name TEXT NOT NULL, ticket_service TEXT NOT NULL, ticket_date_english TEXT NOT NULL, ticket_date_arabic TEXT NOT NULL, " +
					"ticket_timestamp TEXT NOT NULL, ticket_noofwaitingcustomers TEXT NOT NULL, ticket_endofday TEXT NOT NULL, language INTEGER)"
					+ ";";


	//create feedback table
	private final String createFeedbackTableSql =
			"create table "
					+ feedbackTable
					+" (feedback_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"branch_id TEXT NOT NULL, customer_id TEXT NOT NULL, visit_id TEXT NOT NULL, " +
					"visit_time TEXT NOT NULL, question_answer_json TEXT NOT NULL, date TEXT NOT NULL)"
					+ ";";

	/*********** User Info ***************/

	String user_id = "user_id";
	/**
	 * These column names are typed a second time inside the create statements above, so renaming
	 * one here without the SQL breaks the queries that use it.
	 */
	String user_date = "user_date";
	String mob_no = "user_mobile_no";
	String country_code = "user_country_code";
	String Lang = "language";


	/******** Appointment ************/

	String appo_id = "appo_id";
	String appo_no = "appo_no";
	String appo_branch_name = "appo_branch_name";
	String appo_service = "appo_service";
	String appo_date = "appo_date";
	String appo_time = "appo_time";


	/****** Ticket *********************/

	String ticket_id = "ticket_id";
	String ticket_no = "ticket_no";
	String ticket_branch_name = "ticket_branch_name";
	String ticket_service ="ticket_service";
	String ticket_date_english ="ticket_date_english";

	String ticket_date_arabic ="ticket_date_arabic";


	String ticket_timestamp = "ticket_timestamp";

	String ticket_endofday ="ticket_endofday";

	String ticket_noofwaitingcustomers = "ticket_noofwaitingcustomers";


	/******** FeedBack ************/
	private String feedback_id = "feedback_id";
	private String branch_id = "branch_id";
	private String customer_id = "customer_id";
	private String visit_id = "visit_id";
	private String visit_time = "visit_time";
	private String question_answer_json = "question_answer_json";
	private String date = "date";
	

	/**
	 * @description : Sets up the helper and the path of the database file
	 * @param context
	 */
	public CvmDatabaseHelper(Context context)
	{
		// 3rd argument to be passed is CursorFactory instance

		super(context,DB_NAME,null,DATABASE_VERSION);

		// Path of the databases folder inside the app's data directory
		this.c = context;
		// Taken from the context, the folder getWritableDatabase() creates the file in;
		// isDatabaseCreated() and openDatabase() both rely on this folder plus DB_NAME.
		DB_PATH = c.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below DATABASE_VERSION; only the user
	 * table is dropped, the other three tables and their rows stay, and the rebuild is handed to
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Log the version upgrade.
		Log.d("OldVersion",""+oldVersion);
		Log.d("newVersion",""+newVersion);
		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "
					+ userTable);
			onCreate(db);
		}
	}
	/**
	 * @description: Creates the tables when the database file does not exist yet
	 * @throws IOException
	 */
	public void createTablesIfMissing() throws IOException
	{
		// The decision rests on the file alone; getWritableDatabase() below creates that file, so
		// a second call skips the create statements.
		boolean is_created = isDatabaseCreated();

		if(!is_created)
		{
			db = this.getWritableDatabase();
			try
			{
				// Tables are created in this order; an exception from one statement skips the
				// rest, is printed and swallowed, and the method still returns normally.
				db.execSQL(createUserTableSql);
				db.execSQL(createAppointmentTableSql);
				db.execSQL(createTicketTableSql);
				db.execSQL(createFeedbackTableSql);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// This runs the overridden close() below, so db ends up closed and openDatabase()
				// is needed before any data call.
				close();
			}
		}
	}
	   /**
     * @description: Here checking the database exists or not
     */
    private boolean isDatabaseCreated()
    {
		boolean isCreated = false;
		try 
		{
			// Same folder-plus-name path that getWritableDatabase() uses, built from DB_PATH in
			// the constructor.
			String myPath = DB_PATH + DB_NAME;
			File checkFile = new File(myPath);
			isCreated = checkFile.exists();
		}
		catch (SQLiteException e) 
		{
			e.printStackTrace();
		}
    	return isCreated;
    }
	/**
	 * @description: Open the database connection
	 */
	public void openDatabase() throws SQLException
	{
		String myPath = DB_PATH + DB_NAME;
		// Opens the file directly instead of through the helper, so no version check or onUpgrade
		// runs here; without the CREATE flag a missing file makes this throw.
		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/****************** User Detail *********************/

	public long insertUser(String _user_date,String _mob_no,String _country_code,int _lang)
	{
		ContentValues cv = new ContentValues();
		cv.put(user_date, _user_date);
		cv.put(mob_no, _mob_no);
		cv.put(country_code, _country_code);
		cv.put(Lang, _lang);

		// Returns the new row id, or -1 when SQLite rejects the row, for example a null for one of
		// the NOT NULL columns.
		return db.insert(userTable, null, cv);

	}


	public long updateUserLanguage(int user_id,int lang_index)
	{
		ContentValues values = new ContentValues();
		values.put(Lang, lang_index);
		// The id is concatenated into the where clause; the result is the number of rows changed,
		// 0 when no user has that id.
		return db.update(userTable, values, "user_id = "+user_id, null);
	}



	public int deleteAllUsers()
	{
		// A null where clause removes every row; the return value is how many were deleted.
		return db.delete(userTable, null, null);
	}

	public Cursor getAllUsers()
	{
		String[] cols={user_id,user_date,mob_no,country_code,Lang};
		// The cursor is returned open and the caller owns closing it.
		return db.query(userTable, cols, null,null, null,null,null);
	}

	public String getUserName(long id)
	{

		String[] cols={user_id,user_date,mob_no,country_code,Lang};
		Cursor c = db.query(userTable,cols,user_id+"="+id,null,null,null,null);

		// Reads the user_date column for that id; an unknown id gives an empty string rather than
		// null.
		if(c.getCount()>0)
		{
			c.moveToFirst();
			return c.getString(c.getColumnIndex(user_date));
		}
		return "";

	}

	public String getUserMobileNo(long id)
	{

		String[] cols={user_id,user_date,mob_no,country_code,Lang};
		Cursor c = db.query(userTable,cols,user_id+"="+id,null,null,null,null);

		if(c.getCount()>0)
		{
			c.moveToFirst();
			return c.getString(c.getColumnIndex(mob_no));
		}
		return "";

	}

	public String getUserCountryCode(long id)
	{

		String[] cols={user_id,user_date,mob_no,country_code,Lang};
		Cursor c = db.query(userTable,cols,user_id+"="+id,null,null,null,null);

		if(c.getCount()>0)
		{
			c.moveToFirst();
			return c.getString(c.getColumnIndex(country_code));
		}
		return "";

	}


	public UserModel getUserModel(long id)
	{

		String[] cols={user_id,user_date,mob_no,country_code,Lang};

		// When no row matches, the model is returned as the no-argument constructor left it, with
		// no setter called.
		UserModel model = new UserModel();

			Cursor c = db.query(userTable, cols, user_id + " = " + id, null, null, null, null);
			Log.e("TAG","==>");
			if(c.getCount()>0) {
				c.moveToFirst();
				model.setUserId(c.getLong(c.getColumnIndex(user_id)));
				model.setUserName(c.getString(c.getColumnIndex(user_date)));
				model.setPhoneNumber(c.getString(c.getColumnIndex(mob_no)));
				model.setCountryCode(c.getString(c.getColumnIndex(country_code)));
				// language is an INTEGER column read as text, so a stored 2 reaches the model as
				// "2".
				model.setLanguage(c.getString(c.getColumnIndex(Lang)));
			}

		return model;

	}


	public String getUserPhoneWithCode(long id)
	{

		String[] cols={user_id,user_date,mob_no,country_code,Lang};
		Cursor c = db.query(userTable,cols,user_id+"="+id,null,null,null,null);

		if(c.getCount()>0)
		{
			c.moveToFirst();
			// Code and number are joined with no separator: code "+44" and number "123" give
			// "+44123".
			return c.getString(c.getColumnIndex(country_code))+c.getString(c.getColumnIndex(mob_no));
		}
		return "";

	}


	/*******************Appointment*********************/

	public long insertAppointment(String _appo_no,String _appo_branch_name,String _appo_service,String _appo_date,String _appo_time)
	{
		ContentValues cv = new ContentValues();
		cv.put(appo_no, _appo_no);
		cv.put(appo_branch_name, _appo_branch_name);
		cv.put(appo_service, _appo_service);
		cv.put(appo_date, _appo_date);
		cv.put(appo_time, _appo_time);


		// Returns the new row id, or -1 if the insert fails.
		return db.insert(appointmentTable, null, cv);

	}

	public int deleteAllAppointments()
	{
		return db.delete(appointmentTable, null, null);
	}

	public Cursor getAllAppointments()
	{
		String[] cols={appo_id,appo_no,appo_branch_name,appo_service,appo_date,appo_time};
		return db.query(appointmentTable, cols, null,null, null,null,null);
	}


	/*********************Appointment******************/

	/*******************Ticket*********************/

	public long insertTicket(String t_no,String t_branch_name,String t_service,String t_date_english,String t_date_arabic,String t_timestamp,String t_waiting_customers,String t_endofday)
	{
		ContentValues cv = new ContentValues();
		cv.put(ticket_no, t_no);
		cv.put(ticket_branch_name, t_branch_name);
		cv.put(ticket_service, t_service);
		cv.put(ticket_date_english, t_date_english);
		cv.put(ticket_date_arabic, t_date_arabic);
		cv.put(ticket_timestamp, t_timestamp);
		// deleteExpiredTickets parses this value with the pattern "dd/MM/yyyy HH:mm"; a value in
		// any other shape is never removed by it.
		cv.put(ticket_endofday, t_endofday);

		cv.put(ticket_noofwaitingcustomers, t_waiting_customers);


		return db.insert(ticketTable, null, cv);

	}

	public int deleteAllTickets()
	{
		return db.delete(ticketTable, null, null);
	}


	//Delete all tickets which are older than current time
	public int deleteTicketsBefore(String currentTimeStamp){
		// The argument is spliced in unquoted, and against this TEXT column SQLite compares it as
		// text, so ordering goes by characters, not numeric size; rows that compare less or equal
		// are removed.
		return db.delete(ticketTable, ticket_timestamp +" <= "+currentTimeStamp, null);
	}


	//Delete those ticket whose end of day is less then the current calendar

	public int deleteExpiredTickets(String endOfDay,String currentCalendar){
		Cursor cursor = db.rawQuery("Select * from "+ticketTable,null,null);
		cursor.moveToFirst();
		// Walks every ticket row once; the loop count is fixed from getCount() and each pass ends
		// with moveToNext().
		for(int i = 0;i<cursor.getCount();i++){
			try {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				// The row's end-of-day text and currentCalendar are parsed with the same pattern
				// and compared as Dates; only a strictly earlier end is deleted, an equal one
				// stays.
				Date ticketEndOfDay = format.parse(cursor.getString(cursor.getColumnIndex(ticket_endofday)));
				if(ticketEndOfDay.compareTo(format.parse(currentCalendar))<0){
					//Delete
					int ticketId = cursor.getInt(cursor.getColumnIndex(ticket_id));
					db.delete(ticketTable,ticket_id+"=="+ticketId,null);
				}
			}catch (Exception e){
				// A row whose text fails to parse lands here, is skipped, and the loop still
				// advances.
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		return 21;
	}


	public Cursor getAllTickets()
	{
		// ticket_endofday is not in this column list, so callers of this cursor cannot read it.
		String[] cols = {ticket_id, ticket_no, ticket_branch_name,
				ticket_service, ticket_date_english, ticket_date_arabic,
				ticket_timestamp, ticket_noofwaitingcustomers};
		return db.query(ticketTable, cols, null,null, null,null,null);
	}


	/*********************Ticket******************/

	public long insertFeedback(String _branch_id,String _customer_id,String _visit_id,String _visit_time,String _question_answer_json,String _date)
	{
		ContentValues cv = new ContentValues();
		cv.put(branch_id, _branch_id);
		cv.put(customer_id, _customer_id);
		cv.put(visit_id, _visit_id);
		cv.put(visit_time, _visit_time);
		cv.put(question_answer_json, _question_answer_json);
		cv.put(date, _date);

		return db.insert(feedbackTable, null, cv);
	}
	
	public int deleteAllFeedback()
	{
		return db.delete(feedbackTable, null, null);
	}
	
	public Cursor getAllFeedback()
	{
		// The date column is not selected, so this cursor cannot show when feedback was stored.
		String[] cols={feedback_id,branch_id,customer_id,visit_id,visit_time,question_answer_json};
		return db.query(feedbackTable, cols, null, null, null, null, null);
	}
	
	public int deleteFeedbackByVisitId(String visitId){
		// visitId is bound as an argument, so its text is matched literally; == is SQLite's
		// equality.
		return db.delete(feedbackTable, visit_id + " == ?", new String[]{visitId});
	}
	
	public Cursor getFeedbackById(int feedbackId){
		String[] cols = {feedback_id, branch_id,customer_id,visit_id,visit_time,question_answer_json};
		// feedback_id is the primary key, so the cursor holds at most one row.
		return db.query(feedbackTable, cols, feedback_id + " = " + feedbackId, null, null, null, null);
	}
	
	@Override 
	public synchronized void close() 
	{
	    // The null check covers close() being called before openDatabase() ever set db.
	    if(db != null)
	        db.close();            
	    SQLiteDatabase.releaseMemory();
		// Closes whatever connection the helper itself opened through getWritableDatabase().
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created in createTablesIfMissing()
	}

	//delete all feedback whose date are less than given date
	public int deleteFeedbackBefore(String givenDate){
		Cursor cursor = db.rawQuery("Select * from "+feedbackTable,null,null);
		cursor.moveToFirst();
		for(int i = 0;i<cursor.getCount();i++){
			try {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				// Dates here carry no time, so feedback from the given day itself is kept and only
				// earlier days go.
				Date feedbackDate = format.parse(cursor.getString(cursor.getColumnIndex(date)));
				if(feedbackDate.compareTo(format.parse(givenDate))<0){
					//Delete
					int feedback_id = cursor.getInt(cursor.getColumnIndex(CvmDatabaseHelper.this.feedback_id));
					db.delete(feedbackTable,CvmDatabaseHelper.this.feedback_id+"=="+feedback_id,null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		return 21;
	}

	//Delete all appointment which are older than current time
	public int deleteAppointmentsBefore(String givenDate){
		// Same unquoted text comparison as deleteTicketsBefore, applied to appo_date.
		return db.delete(appointmentTable, appo_date +" <= "+givenDate, null);
	}
}
