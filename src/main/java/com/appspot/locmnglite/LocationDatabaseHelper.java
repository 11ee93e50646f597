/*
 * Creates the SQLite schema for the app's database on first open and fills it with default rows.
 * It builds a location table with a view over all its columns, an account table seeded with one
 * self row, a name/value config table holding each setting's starting value, and a history table.
 * getInstance hands out one shared helper per process. onCreate runs only when the database file
 * is new, and onUpgrade leaves existing tables as they are.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LocationDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and never cleared; the synchronized factory keeps two concurrent
     * first calls from building two helpers over the same file.
     */
    private static LocationDatabaseHelper instance = null; 

    /**
     * constructor
     * @param context Instance of Context
     */
    private LocationDatabaseHelper (final Context context) {
        // Passes the file name, a null cursor factory so the default cursors are used, and schema
        // version 1; the framework calls onCreate when the file is absent and onUpgrade when this
        // number rises.
        super(context, "locmng.db", null, 1);
    }
    
    /**
     * get instance of LocationDatabaseHelper
     * @param context Instance of Context
     * @return LocationDatabaseHelper
     */
    static synchronized LocationDatabaseHelper getInstance(final Context context) {
        // Only the first caller's context builds the helper; contexts passed on later calls are
        // ignored.
        if (instance == null){
            instance = new LocationDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * create table schema
     * @param database instance of SQLiteDatabase
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
    	// location history table
    	database.execSQL("create table location_table(_id integer primary key autoincrement,gps_time text,date text,time text,provider text,entry text,name text,latitude text,longitude text,accuracy text,status text,req_snd_time text,req_rcv_time text,res_snd_time text,res_rcv_time text,gps_req_time text,gps_res_time text,altitude text,speed text,bearing text,message text);");
    	// for debug
		if (LocMngFlags.seedSampleData == true){
			// Sample rows store gps_time and time as epoch milliseconds in text, taken 15, 10 and
			// 5 minutes before now; this first row is 15 * 60 * 1000 = 900000 ms back. Every
			// column is text, and 'none' fills the values that are absent.
			String dbSt = 
				"insert into location_table(gps_time,date,time,provider,entry,name,latitude,longitude,accuracy,status,req_snd_time,req_rcv_time,res_snd_time,res_rcv_time,gps_req_time,gps_res_time, altitude, speed, bearing, message)values ('"
    			+ String.valueOf(System.currentTimeMillis() - 15 * 60 * 1000) + "','2011-10-01','"
    			+ String.valueOf(System.currentTimeMillis() - 15 * 60 * 1000)
    			+ "','gps','sample@mail.example','none','35.446231','139.648892','20','ok','none','none','none','none','none','none','none','0.7','120','none');";

			database.execSQL(dbSt);

			dbSt = 
				"insert into location_table(gps_time,date,time,provider,entry,name,latitude,longitude,accuracy,status,req_snd_time,req_rcv_time,res_snd_time,res_rcv_time,gps_req_time,gps_res_time, altitude, speed, bearing, message)values ('"
    			+ String.valueOf(System.currentTimeMillis() - 10 * 60 * 1000) + "','2011-10-01','"
    			+ String.valueOf(System.currentTimeMillis() - 10 * 60 * 1000)
    			+ "','gps','sample@mail.example','none','35.445877','139.649555','20','ok','none','none','none','none','none','none','none','0.5','45','none');";

			database.execSQL(dbSt);

			dbSt = 
				"insert into location_table(gps_time,date,time,provider,entry,name,latitude,longitude,accuracy,status,req_snd_time,req_rcv_time,res_snd_time,res_rcv_time,gps_req_time,gps_res_time, altitude, speed, bearing, message)values ('"
    			+ String.valueOf(System.currentTimeMillis() - 5 * 60 * 1000) + "','2011-10-01','"
    			+ String.valueOf(System.currentTimeMillis() - 5 * 60 * 1000)
    			+ "','gps','sample@mail.example','none','35.446198','139.650101','20','ok','none','none','none','none','none','none','none','0','none','none');";

			database.execSQL(dbSt);
		}

    	// account table
    	database.execSQL("create table account_table(_id integer primary key autoincrement, name unique, account unique,  status,  display,  tag );");
    	
    	// myself parameter
    	String dbSt = 
    			"insert into account_table(name,account,status,display,tag)values ('\u81ea\u5206','_self','disable','enable','0');";
    	// Every install starts with this self row: account '_self', status 'disable', tag '0'.
    	// Because name and account are unique, a second insert with either value would fail.
    	database.execSQL(dbSt);

    	// for debug
    	if (LocMngFlags.seedSampleData == true){
    		// The sample accounts take tags '1' and '2', after the self row's '0'.
    		dbSt = 
    				"insert into account_table(name,account,status,display,tag) values ('\u30c8\u30e9\u3055\u3093','first@mail.example','ee','enable','1');";

    		database.execSQL(dbSt);

    		dbSt = 
    				"insert into account_table(name,account,status,display,tag) values ('\u30af\u30de\u3055\u3093','second@mail.example','ee','enable','2');";

    		database.execSQL(dbSt);
    	}

    	// configuration parameter
    	database.execSQL("create table config_table(_id integer primary key autoincrement, name unique, value);");
    	// default parameter
    	dbSt = 
    			"insert into config_table(name,value)values ('license','disagree');";
		// Each setting gets exactly one row because name is unique; 'none' marks a value not yet
		// set, and readers compare against that literal.
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('versionName','none');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('my_account','none');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('devregid','none');";
		database.execSQL(dbSt);
    	dbSt = 
    			"insert into config_table(name,value)values ('sendto','none');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('cur_entry','none');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('cur_date','none');";
		database.execSQL(dbSt);
		// A position is stored as one 'latitude,longitude' text value, not as two columns.
		dbSt = 
    			"insert into config_table(name,value)values ('home_pos','35.710057,139.810718');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('last_pos','35.710057,139.810718');";
		database.execSQL(dbSt);
		dbSt = 
    			"insert into config_table(name,value)values ('zoom_level','17');";
		database.execSQL(dbSt);
    	dbSt = 
    			"insert into config_table(name,value)values ('disp_mode','all');";
		database.execSQL(dbSt);
    	// A value of 'all' makes the location list show every matching row, 'none' shows no rows,
    	// and a number caps the rows at that count.
    	dbSt = 
    			"insert into config_table(name,value)values ('disp_num','all');";
		database.execSQL(dbSt);

    	// History table
    	database.execSQL("create table lochistory_table(_id integer primary key autoincrement,gps_time text,date text,time text,entry text,name text,latitude text,longitude text,accuracy text,status text,req_snd_time text,req_rcv_time text,res_snd_time text,res_rcv_time text,gps_req_time text,gps_res_time text,proc_status text);");
    	// location view
    	database.execSQL("create view location_view as select * from location_table;");

   }

    /**
     * table update
     * @param database instance of SQLiteDatabase
     * @param oldVersion old version
     * @param newVersion new version
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database,
    		final int oldVersion,final int newVersion) {
    	
    }
}
