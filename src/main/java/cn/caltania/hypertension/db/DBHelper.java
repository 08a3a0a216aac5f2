/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. A
 * database with no stored version gets every table from onCreate. An older database goes through
 * onUpgrade, which runs one private migration method per version step in ascending order. The
 * migration methods share nothing but the database handle, yet their order matters because later
 * steps ALTER tables that earlier steps create or rebuild. A schema change therefore usually means
 * editing onCreate, adding a migration step and raising DATABASE_VERSION together.
 */
package cn.caltania.hypertension.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * File name SQLiteOpenHelper opens in the app's database directory; changing it starts a new,
	 * empty database rather than migrating the old file.
	 */
	private static final String DATABASE_NAME = "comoncare";
	/**
	 * SQLiteOpenHelper calls onCreate when the file has no version and onUpgrade when the stored
	 * version is lower than this, then stores this value. Raising it to 11 needs a matching case
	 * 10 in onUpgrade, otherwise a version 10 database passes through the switch with nothing run.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * The constructor does not open the file; SQLiteOpenHelper opens it, and runs onCreate or
	 * onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * SQLiteOpenHelper runs this inside a transaction before recording the version, so an
	 * exception from any statement rolls everything back and onCreate is tried again on the next
	 * open.
	 */
	@Override
		public void onCreate(SQLiteDatabase db) {
		// Dropping first means the CREATE IF NOT EXISTS statements below build these tables with
		// exactly the columns listed here instead of keeping a same-named table as it was; on a
		// brand-new file they find nothing.
		db.execSQL("DROP TABLE IF EXISTS HealthRecord");
			db.execSQL("DROP TABLE IF EXISTS Reminder");
			db.execSQL("DROP TABLE IF EXISTS ReminderAlarm");
			db.execSQL("DROP TABLE IF EXISTS CacheData");
			db.execSQL("DROP TABLE IF EXISTS Pedometer");
			db.execSQL("DROP TABLE IF EXISTS familymeb");
			// LoginUser is created only here; no upgrade step touches it.
			db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " user_name VARCHAR,user_password VARCHAR, login_state INTEGER, lastModifiedDate timestamp default CURRENT_TIMESTAMP)");
			// 重要，血压的id，条件之一
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecord(_id INTEGER DEFAULT '1'"
					+ " NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "hId INTEGER,exam_time timestamp default CURRENT_TIMESTAMP,"
					+ "dbp integer,sbp integer,pulse integer,"
					+ "user_name VARCHAR,"
					+ "note VARCHAR,isUpload integer,"
					+"isDel integer DEFAULT '0',"
					+ "family_id integer default -100, measure_type char(1), risk integer default -1, "
					+ "evaluation_value integer, "
					+"mobile VARCHAR," //记录血压新增的字段
					+"pp integer," //脉压差
					+"weight double)"); // 体重
			// Already includes everything the upgrade chain appends to Reminder: serverId, the two
			// phone numbers and offline flags, dosage, starttime, reminder_remark and drug_id.
			// Rows inserted without serverId or drug_id get -1, and without the offline flags get
			// 0, matching the upgrade defaults.
			db.execSQL("CREATE TABLE IF NOT EXISTS Reminder" +
			"(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"LastModifiedDate timestamp default CURRENT_TIMESTAMP," +
			"name VARCHAR,reminder_count integer default -1," +
			"weeks VARCHAR,reminder_time VARCHAR,reminder_type integer," +
			"reminder_state integer,user_name VARCHAR ,person_name VARCHAR," +
			"remind_times VARCHAR,serverId INTEGER DEFAULT -1," +
			"dosage VARCHAR,starttime VARCHAR," +
			"reminder_remark VARCHAR," + //用药提醒
			"voice_remind_phonenumber VARCHAR," +//语音提醒
            "friend_remind_phonenumber VARCHAR,"+//电话提醒
            "isOfflineDelete INTEGER DEFAULT 0," + //离线删除
            "isOfflineUpdate INTEGER DEFAULT 0," + //离线更新
            "drug_id INTEGER DEFAULT -1)");
            
			// Pairs a reminder_id with an alarm_id string; no foreign key is declared, so deleting
			// a Reminder row leaves its ReminderAlarm rows unless the caller removes them.
			db.execSQL("CREATE TABLE IF NOT EXISTS ReminderAlarm" +
			"(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"reminder_id INTEGER,alarm_id VARCHAR )");
			// start_time, end_time and cache_time are the columns addPedometerTable appends for
			// older databases; only here does cache_time default to the insert time.
			db.execSQL("CREATE TABLE IF NOT EXISTS CacheData" +
			"(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"user_id INTEGER,data_id INTEGER," +
			"data_type INTEGER,data_path VARCHAR," +
			"title VARCHAR,categoryID INTEGER,isFav INTEGER ,isRead INTEGER," +
			"start_time timestamp,end_time timestamp," +
			"cache_time timestamp default CURRENT_TIMESTAMP)");
			// Not dropped here or in any upgrade step; defaultUpgradeData creates it with the same
			// columns for older databases.
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthTips(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"id INTEGER ," +
					"pageNum INTEGER," +
					"title VARCHAR," +
					"source VARCHAR ," +
					"headerImage TEXT," +
					"tipTime VARCHAR ," +
					"isRead INTEGER default 0," +
					"inMyFav INTEGER)");
			// Same definition as addPedometerTable; user_id defaults to -100, the same default
			// HealthRecord.family_id and Community.user_id use.
			db.execSQL("CREATE TABLE IF NOT EXISTS Pedometer(_id INTEGER  DEFAULT 1 NOT NULL " +
					"PRIMARY KEY AUTOINCREMENT,hid INTEGER," +
					"user_id INTEGER default -100," +
					"steps INTEGER," +
					"calories integer," +
					"kilometers integer," +
					"user_name VARCHAR," +
					"isUpload integer," +
					"pedometer_time timestamp default CURRENT_TIMESTAMP," +
					"mobile VARCHAR"+
					")");
			// Each row holds minimum, maximum and average sbp, pp, dbp and pulse. Here cycle and
			// period have no default and read NULL when omitted, whereas addPulsePressureData
			// declares them DEFAULT -1.
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecordTrack(_id INTEGER  DEFAULT 1 NOT NULL " +
					"PRIMARY KEY AUTOINCREMENT," +
					"userId INTEGER," +
					"minSbp INTEGER ," +
					"maxSbp INTEGER," +
					"avgSbp INTEGER," +
					"minPp INTEGER," +
					"maxPp INTEGER," +
					"avgPp INTEGER," +
					"minDbp INTEGER, " +
					"maxDbp INTEGER," +
					"avgDbp INTEGER," +
					"minPulse INTEGER," +
					"maxPulse INTEGER," +
					"avgPulse INTEGER," +
					"cycle INTEGER," +
					"period INTEGER," +
					"hid INTEGER," +
					"time timestamp, " +
					"start_time timestamp," +
					"end_time timestamp" +
					")");
			
			// Same statistics keyed by friendID instead of userId, without cycle, period, hid or
			// time.
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthDataTrack(_id INTEGER  DEFAULT 1 NOT NULL " +
					"PRIMARY KEY AUTOINCREMENT," +
					"friendID INTEGER," +
					"maxPp INTEGER," +
					"minPp INTEGER," +
					"avgPp INTEGER," +
					"minPulse INTEGER," +
					"maxPulse INTEGER," +
					"avgPulse INTEGER," +
					"minSbp INTEGER," +
					"maxSbp INTEGER," +
					"avgSbp INTEGER," +
					"minDbp INTEGER," +
					"maxDbp INTEGER," +
					"avgDbp INTEGER," +
					"start_time timestamp," +
					"end_time timestamp" +
					")");
			db.execSQL("CREATE TABLE IF NOT EXISTS Community( _id INTEGER  DEFAULT 1 NOT NULL " +
                       "PRIMARY KEY AUTOINCREMENT, user_id INTEGER default -100, "+
                       " question_id INTEGER, agree_count INTEGER, comment_count INTEGER, is_recommend INTEGER, "+
                       " is_hot INTEGER, tag INTEGER, "+
                       " page_num INTEGER, is_read INTEGER, real_name VARCHAR, "+
                       " cur_user_comment VARCHAR, header_image VARCHAR, "+
                       " question_title VARCHAR, question_content VARCHAR, "+
                       " insert_time timestamp , fresh_time timestamp "+
                       ")");

			//--------------------习惯表----------
			db.execSQL("DROP TABLE IF EXISTS Habit");
			// Habit, Hostory, Controllertools and PressureReport are each dropped just before
			// their CREATE, so the layout written here replaces any leftover table of that name.
			db.execSQL("CREATE TABLE IF NOT EXISTS Habit(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"userId INTEGER," +
					"name VARCHAR," +
					"habitId INTEGER," +
					"insertTime VARCHAR," +
					"score INTEGER," +
					"number INTEGER," +
					"myCount INTEGER," +
                    "isOfflineDelete INTEGER)");
		//---------------------消息历史表

            db.execSQL("DROP TABLE IF EXISTS Hostory");
			db.execSQL("CREATE TABLE IF NOT EXISTS Hostory(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
                 "userId INTEGER," +
                 "addDate VARCHAR," +
                 "addTime VARCHAR," +
                 "hosContent VARCHAR," +
                 "isFirst INTEGER," +
                 "isFinish INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS Controllertools");
		  db.execSQL("CREATE TABLE IF NOT EXISTS Controllertools(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
             "toolId INTEGER," +
             "name VARCHAR," +
             "toolDesc VARCHAR," +
             "number INTEGER," +
             "isUsed INTEGER)");
		  
		//------------家庭成员信息表----------
		  db.execSQL("CREATE TABLE IF NOT EXISTS familymeb(_id INTEGER PRIMARY KEY AUTOINCREMENT, fid VARCHAR, "+
		  "userId VARCHAR, familyname VARCHAR, headimg VARCHAR, weight VARCHAR, height VARCHAR, bmi INTEGER DEFAULT -1," +
		  " birthday VARCHAR, createDate VARCHAR, age INTEGER DEFAULT -1, isUpload INTEGER DEFAULT -1)");
		  //-----------压力表----------
		  db.execSQL("DROP TABLE IF EXISTS PressureReport");
		  // The plain CREATE TABLE only works because the DROP right above removed any
		  // PressureReport; swapping these two statements would make it throw when the table
		  // exists.
		  db.execSQL("CREATE TABLE PressureReport(_id INTEGER  DEFAULT 1 NOT NULL " +
					"PRIMARY KEY AUTOINCREMENT,hid INTEGER DEFAULT -1," +
					"title VARCHAR," +
					"from_time VARCHAR," +
					"isOfflineDelete INTEGER DEFAULT 0," +
					"to_time VARCHAR," +
					"generate_time DATE," +
					"user_id INTEGER," +
					"user_name VARCHAR," +
					"owner_id INTEGER," +
					"sex INTEGER," +
					"age INTEGER," +
					"height VARCHAR," +
					"weight VARCHAR," +
					"headImgUrl VARCHAR"+
					")");
          //----------评分模型的表
		db.execSQL("DROP TABLE IF EXISTS ScoreModle");
          db.execSQL("CREATE TABLE IF NOT EXISTS ScoreModle(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"userId INTEGER," +
					"age INTEGER," +
					"gender INTEGER," +
					"hasDiabetes VARCHAR," +
					"height Double," +
					"weight Double," +
					"cholesterol Double," +
					"diastole INTEGER," +
					"heartRate INTEGER," +
					"isSmoke VARCHAR," +
					"systolic INTEGER," +
					"result Double," +
					"queryDate VARCHAR" +
					")");
	}
	/**
	 * Example: oldVersion 4 runs addPulsePressureData, addCommunityTable, addReminderServerId,
	 * addReminderOfflineColumns, addWeightAndNewTables, addToolAndScoreTables and
	 * addReminderDrugId in that order; oldVersion 9 runs only addReminderDrugId. newVersion is
	 * never read, and an oldVersion with no case runs nothing.
	 */
	@Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // 各版本依次升级，case之间不加break
            switch (oldVersion) {

                case 0:
                case 1:
                case 2:
                	// Versions 0, 1 and 2 share this first step, so all three reach the same
                	// schema before case 3 continues.
                	defaultUpgradeData(db);
                	
                case 3:
                	addPedometerTable(db);
                	
                case 4:
                	addPulsePressureData(db);
                	
                case 5:
                      addCommunityTable(db);
                      
                case 6:
                      // 在原有的reminder中添加serverId字段,用来和在线数据同步提醒
                      addReminderServerId(db);
                      // Runs after addReminderServerId in the same step; both only append columns
                      // to Reminder, so neither depends on the other.
                      addReminderOfflineColumns(db);
                      
                case 7:
                	addWeightAndNewTables(db);
                	
                case 8:
                	addToolAndScoreTables(db);
                //---------------更新用药提醒
                case 9:
                    addReminderDrugId(db);
            }

	      
        }
	
	
	/**
	 * Rebuilds Reminder in its earliest layout, which discards every stored reminder, then appends
	 * five HealthRecord columns and adds HealthTips. The Reminder built here lacks serverId and
	 * every later column; cases 6, 7 and 9 add those with ALTER, which is why this step must run
	 * before them.
	 */
	private void defaultUpgradeData(SQLiteDatabase db)
	  {
		db.execSQL("DROP TABLE IF EXISTS Reminder");
		db.execSQL("CREATE TABLE IF NOT EXISTS Reminder(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"LastModifiedDate timestamp default CURRENT_TIMESTAMP," +
				"name VARCHAR," +
				"reminder_count integer default -1," +
				"weeks VARCHAR," +
				"reminder_time VARCHAR," +
				"reminder_type integer," +
				"reminder_state integer," +
				"user_name VARCHAR ," +
				"person_name VARCHAR," +
				"remind_times VARCHAR)");
		// ADD COLUMN throws an SQLException if HealthRecord already has the column, and that
		// exception rolls back the whole upgrade, so these statements require a HealthRecord
		// without any of the five.
		db.execSQL("ALTER TABLE HealthRecord ADD COLUMN family_id integer default -100");
		db.execSQL("ALTER TABLE HealthRecord ADD COLUMN measure_type char(1)");
		db.execSQL("ALTER TABLE HealthRecord ADD COLUMN risk integer default -1");
		db.execSQL("ALTER TABLE HealthRecord ADD COLUMN evaluation_value integer");
		db.execSQL("ALTER TABLE HealthRecord ADD COLUMN mobile VARCHAR");
		db.execSQL("CREATE TABLE IF NOT EXISTS HealthTips(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"id INTEGER ," +
				"pageNum INTEGER," +
				"title VARCHAR," +
				"source VARCHAR ," +
				"headerImage TEXT," +
				"tipTime VARCHAR ," +
				"isRead INTEGER default 0," +
				"inMyFav INTEGER)");

	  }
	
	 /**
     *  将reminder提醒表中添加serverId数据
     */
     private void addReminderServerId(SQLiteDatabase db)
     {
         // Rows already in Reminder read -1 here through the column default.
         db.execSQL("ALTER TABLE Reminder ADD COLUMN serverId INTEGER DEFAULT -1");
        
     }
	/**
	 * 新增计步表
	 * @param db
	 */
     private void addPedometerTable(SQLiteDatabase db){
    	// Same definition onCreate uses; IF NOT EXISTS leaves an existing Pedometer table
    	// untouched.
    	db.execSQL("CREATE TABLE IF NOT EXISTS Pedometer(_id INTEGER  DEFAULT 1 NOT NULL " +
		"PRIMARY KEY AUTOINCREMENT,hid INTEGER," +
		"user_id INTEGER default -100," +
		"steps INTEGER," +
		"calories integer," +
		"kilometers integer," +
		"user_name VARCHAR," +
		"isUpload integer," +
		"pedometer_time timestamp default CURRENT_TIMESTAMP," +
		"mobile VARCHAR"+
		")");
    	// These three ALTERs need CacheData to exist without the columns; cache_time gets no
    	// default because SQLite's ADD COLUMN rejects a non-constant default such as
    	// CURRENT_TIMESTAMP.
    	db.execSQL("ALTER TABLE CacheData ADD COLUMN start_time timestamp");
    	db.execSQL("ALTER TABLE CacheData ADD COLUMN end_time timestamp");
    	db.execSQL("ALTER TABLE CacheData ADD COLUMN cache_time timestamp");
     }
     /**
 	 * 新增脉压差字段和血压统计表
 	 * @param db
 	 */
      private void addPulsePressureData(SQLiteDatabase db){
     	// Existing HealthRecord rows get NULL pp; nothing in this step fills it from sbp and dbp.
     	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN pp integer");
     	db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecordTrack(_id INTEGER  DEFAULT 1 NOT NULL " +
				"PRIMARY KEY AUTOINCREMENT," +
				"userId INTEGER," +
				"minSbp INTEGER ," +
				"maxSbp INTEGER," +
				"avgSbp INTEGER," +
				"minPp INTEGER," +
				"maxPp INTEGER," +
				"avgPp INTEGER," +
				"minDbp INTEGER, " +
				"maxDbp INTEGER," +
				"avgDbp INTEGER," +
				"minPulse INTEGER," +
				"maxPulse INTEGER," +
				"avgPulse INTEGER," +
				"cycle INTEGER DEFAULT -1," +
				"period INTEGER DEFAULT -1," +
				"hid INTEGER," +
				"time timestamp, " +
				"start_time timestamp," +
				"end_time timestamp" +
				")");
     	db.execSQL("CREATE TABLE IF NOT EXISTS HealthDataTrack(_id INTEGER  DEFAULT 1 NOT NULL " +
				"PRIMARY KEY AUTOINCREMENT," +
				"friendID INTEGER," +
				"maxPp INTEGER," +
				"minPp INTEGER," +
				"avgPp INTEGER," +
				"minPulse INTEGER," +
				"maxPulse INTEGER," +
				"avgPulse INTEGER," +
				"minSbp INTEGER," +
				"maxSbp INTEGER," +
				"avgSbp INTEGER," +
				"minDbp INTEGER," +
				"maxDbp INTEGER," +
				"avgDbp INTEGER," +
				"start_time timestamp," +
				"end_time timestamp" +
				")");
      }
      /**
       * 新增社区列表
       * @param db
       */
      private void addCommunityTable(SQLiteDatabase db){
       	// Same definition onCreate uses for Community.
       	db.execSQL("CREATE TABLE IF NOT EXISTS Community( _id INTEGER  DEFAULT 1 NOT NULL " +
                          "PRIMARY KEY AUTOINCREMENT, user_id INTEGER default -100, "+
                          " question_id INTEGER, agree_count INTEGER, comment_count INTEGER, is_recommend INTEGER, "+
                          " is_hot INTEGER, tag INTEGER, "+
                          " page_num INTEGER, is_read INTEGER, real_name VARCHAR, "+
                          " cur_user_comment VARCHAR, header_image VARCHAR, "+
                          " question_title VARCHAR, question_content VARCHAR, "+
                          " insert_time timestamp , fresh_time timestamp "+
                          ")");
        }
      /**
       * 增加了语音、电话提醒以及离线删除和离线更新
       * @param db
       */
      private void addReminderOfflineColumns(SQLiteDatabase db){
          // Existing reminders read 0 for both offline flags through their defaults, and NULL for
          // the two phone number columns.
          db.execSQL("ALTER TABLE Reminder ADD COLUMN voice_remind_phonenumber VARCHAR");
          db.execSQL("ALTER TABLE Reminder ADD COLUMN friend_remind_phonenumber VARCHAR");
          db.execSQL("ALTER TABLE Reminder ADD COLUMN isOfflineDelete INTEGER DEFAULT 0");
          db.execSQL("ALTER TABLE Reminder ADD COLUMN isOfflineUpdate INTEGER DEFAULT 0");
      }
      /**
       * 新增体重字段
       */
      private void addWeightAndNewTables(SQLiteDatabase db){
          //-----------增加体重字段
          db.execSQL("ALTER TABLE HealthRecord ADD COLUMN weight double");
          // Appended here rather than in onCreate's column order, so upgraded Reminder tables list
          // these after the offline flags; queries by column name are unaffected.
          db.execSQL("ALTER TABLE Reminder ADD COLUMN starttime VARCHAR");
          db.execSQL("ALTER TABLE Reminder ADD COLUMN dosage VARCHAR");
          db.execSQL("ALTER TABLE Reminder ADD COLUMN reminder_remark VARCHAR");
          //----------在数据库升级时也要添加压力表!----------
      db.execSQL("DROP TABLE IF EXISTS PressureReport");
		  // The DROP just above discards any PressureReport rows from the older database, and this
		  // plain CREATE depends on that drop having run first.
		  db.execSQL("CREATE TABLE PressureReport(_id INTEGER  DEFAULT 1 NOT NULL " +
					"PRIMARY KEY AUTOINCREMENT,hid INTEGER DEFAULT -1," +
					"title VARCHAR," +
					"from_time VARCHAR," +
					"isOfflineDelete INTEGER DEFAULT 0," +
					"to_time VARCHAR," +
					"generate_time DATE," +
					"user_id INTEGER," +
					"user_name VARCHAR," +
					"owner_id INTEGER," +
					"sex INTEGER," +
					"age INTEGER," +
					"height VARCHAR," +
					"weight VARCHAR," +
					"headImgUrl VARCHAR"+
					")");
      //-----------增加家庭管理表---------
     db.execSQL("CREATE TABLE IF NOT EXISTS familymeb(_id INTEGER PRIMARY KEY AUTOINCREMENT, fid VARCHAR, userId VARCHAR, "+
    		  "familyname VARCHAR, headimg VARCHAR, weight VARCHAR, height VARCHAR, bmi INTEGER DEFAULT -1," +
    		  " birthday VARCHAR, createDate VARCHAR, age INTEGER DEFAULT -1, isUpload INTEGER DEFAULT -1)");
    			// Dropping Habit here also discards any habit rows an older database held.
    			db.execSQL("DROP TABLE IF EXISTS Habit");
    			db.execSQL("CREATE TABLE IF NOT EXISTS Habit(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
    					"userId INTEGER," +
    					"name VARCHAR," +
    					"habitId INTEGER," +
    					"insertTime VARCHAR," +
    					"score INTEGER," +
    					"number INTEGER," +
    					"myCount INTEGER," +
                        "isOfflineDelete INTEGER)");
            // Hostory, Controllertools and ScoreModle use IF NOT EXISTS, so the same statements in
            // addToolAndScoreTables change nothing once this step has created them.
            db.execSQL("CREATE TABLE IF NOT EXISTS Hostory(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
                 "userId INTEGER," +
                 "addDate VARCHAR," +
                 "addTime VARCHAR," +
                 "hosContent VARCHAR," +
                 "isFirst INTEGER," +
                 "isFinish INTEGER)");
		 
		  db.execSQL("CREATE TABLE IF NOT EXISTS Controllertools(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
             "toolId INTEGER," +
             "name VARCHAR," +
             "toolDesc VARCHAR," +
             "number INTEGER," +
             "isUsed INTEGER)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS ScoreModle(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"userId INTEGER," +
					"age INTEGER," +
					"gender INTEGER," +
					"hasDiabetes VARCHAR," +
					"height Double," +
					"weight Double," +
					"cholesterol Double," +
					"diastole INTEGER," +
					"heartRate INTEGER," +
					"isSmoke VARCHAR," +
					"systolic INTEGER," +
					"result Double," +
					"queryDate VARCHAR" +
					")");
      }
      /**
       * 补建消息历史、控制工具和评分模型表
       * @param db
       */
      private void addToolAndScoreTables(SQLiteDatabase db){
            // For oldVersion 8 this step is where these three tables first appear; for any lower
            // version addWeightAndNewTables already made them.
            db.execSQL("CREATE TABLE IF NOT EXISTS Hostory(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
                 "userId INTEGER," +
                 "addDate VARCHAR," +
                 "addTime VARCHAR," +
                 "hosContent VARCHAR," +
                 "isFirst INTEGER," +
                 "isFinish INTEGER)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS Controllertools(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
             "toolId INTEGER," +
             "name VARCHAR," +
             "toolDesc VARCHAR," +
             "number INTEGER," +
             "isUsed INTEGER)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS ScoreModle(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"userId INTEGER," +
					"age INTEGER," +
					"gender INTEGER," +
					"hasDiabetes VARCHAR," +
					"height Double," +
					"weight Double," +
					"cholesterol Double," +
					"diastole INTEGER," +
					"heartRate INTEGER," +
					"isSmoke VARCHAR," +
					"systolic INTEGER," +
					"result Double," +
					"queryDate VARCHAR" +
					")");
      }
      /**
       * 用药提醒功能添加
       * @param db
       */
      private void addReminderDrugId(SQLiteDatabase db){
    	  // Existing reminders read -1 here, the same default onCreate declares for drug_id.
    	  db.execSQL("ALTER TABLE Reminder ADD COLUMN drug_id INTEGER DEFAULT -1");
      }
	 


}
