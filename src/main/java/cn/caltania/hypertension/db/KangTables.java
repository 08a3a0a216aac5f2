/*
 * Holds column-name and SQL string constants for the family member table, so code can name
 * familymeb columns through constants. FamilyTables inherits _ID from BaseColumns and builds
 * CREATE_TABLE_SQL from its own constants, producing the same columns, types and defaults as
 * DBHelper's familymeb statement.
 */
package cn.caltania.hypertension.db;

public class KangTables {

    /**
     * _ID is implicitly public static final, so FamilyTables._ID is "_id", the primary key column
     * of familymeb.
     */
    public interface BaseColumns
    {
        String _ID = "_id";
    }

    /**
     * 家庭管理表
     */
    public class FamilyTables implements BaseColumns
    {

        public static final String TABLENAME = "familymeb";

        // all table rows
        public static final String FID = "fid";
        public static final String USERID = "userId";
        public static final String FAMILYNAME = "familyname";
        public static final String HEADIMG = "headimg";
        public static final String WEIGHT = "weight";
        public static final String HEIGHT = "height";
        public static final String BMI = "bmi";
        public static final String BIRTHDAY = "birthday";
        public static final String CREATEDATE = "createDate";
        public static final String AGE = "age";
        public static final String IS_UPLOAD = "isUpload";

        // create table sql
        public static final String DROP_SQL_TABLE = "DROP TABLE IF EXISTS "
                + FamilyTables.TABLENAME;

        /**
         * Built from the constants above, so renaming one changes both this SQL and queries using
         * it, while an existing table keeps its old column names.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
                + TABLENAME
                + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", "
                + FID + " VARCHAR"
                + ", "
                + USERID + " VARCHAR"
                + ", "
                + FAMILYNAME + " VARCHAR"
                + ", "
                + HEADIMG + " VARCHAR"
                + ", "
                + WEIGHT + " VARCHAR"
                + ", "
                + HEIGHT + " VARCHAR"
                + ", "
                + BMI + " INTEGER DEFAULT -1"
                + ", "
                + BIRTHDAY + " VARCHAR"
                + ", "
                + CREATEDATE + " VARCHAR"
                + ", "
                + AGE + " INTEGER DEFAULT -1"
                + ", "
                + IS_UPLOAD + " INTEGER DEFAULT -1"
                + ")";
    }
}
