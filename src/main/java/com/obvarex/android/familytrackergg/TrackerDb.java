/*
 * Stores a tracking app's data in a local SQLite file through a nested SQLiteOpenHelper: GPS
 * fixes, queued outgoing command packets, routes, phone numbers and groups. open must run before
 * the query methods. The insert methods check the connection and return an error code instead.
 * insertLocation saves each fix and queues a packet for it in tSentout. buildCommandData then
 * reads unsent tSentout rows through querySentCommands and packs them into one byte array, and
 * deleteSentCommands later removes the rows up to the id that the packet header carries.
 * queryLocations reads fixes back for one day and filters out points that imply impossible jumps.
 */
package com.obvarex.android.familytrackergg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.obvarex.android.familytrackergg.bean.LocationBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class TrackerDb {
    /**
     * Static so DbHelper, a static nested class, can pass it to SQLiteOpenHelper. It is only
     * filled in by the constructor, so a TrackerDb must exist before any DbHelper is built.
     */
    private static String dbFileName = "";

    private Context context = null;
    private SQLiteDatabase database = null;
    private DbHelper dbHelper = null;

    public TrackerDb(Context ctx){
        dbFileName = "FamilyTrackerGG.sql";
        context = ctx;
    }

    /**
     * Schema version 6: a new file gets every table from onCreate, and an older file is stepped
     * forward one version at a time in onUpgrade.
     */
    private static class DbHelper extends SQLiteOpenHelper{

        DbHelper(Context context) {
            super(context, dbFileName, null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tSentout (_id INTEGER PRIMARY KEY,cmdKind INTEGER default 0,cmdData BLOB,createdTime INTEGER default 0,SentTime INTEGER default 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tMessage (_id INTEGER PRIMARY KEY,msg TEXT,createTime INTEGER default 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tLocation (_id INTEGER PRIMARY KEY,locationtime INTEGER default '',lat REAL,lng REAL,alt REAL default -1,speed REAL default -1,bearing REAL default -1,accuracy REAL default -1)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tRoute (_id INTEGER PRIMARY KEY,aid TEXT default '',routedate TEXT default '',route TEXT default '')");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS routeindex  ON tRoute (aid, routedate)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tPhone (_id INTEGER PRIMARY KEY,aid   TEXT default '',phone TEXT default '')");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS aidindex  ON tPhone (aid)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_location_lt ON tLocation(locationtime)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.d("FamilyTrackerGG", "===Upgrading database from version " + oldVersion + " to "+ newVersion);
            // Each version between old and new is handled in turn. Duplicate locationtime rows
            // must be deleted before the unique index on that column is created, or creating the
            // index would fail on the existing data.
            for(int v = oldVersion + 1; v <= newVersion; v++){
                // only versions 1, 4, 5 and 6 go on to clean up the location table
                switch(v){
                    case 1:
                    {
                        db.execSQL("CREATE TABLE IF NOT EXISTS tPhone (_id INTEGER PRIMARY KEY,aid   TEXT default '',phone TEXT default '')");
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS aidindex  ON tPhone (aid)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)");
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");
                        break;
                    }

                    case 2:
                        continue;
                    case 3:
                        continue;
                    case 4:
                    {
                        db.execSQL("CREATE TABLE IF NOT EXISTS tPhone (_id INTEGER PRIMARY KEY,aid   TEXT default '',phone TEXT default '')");
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS aidindex  ON tPhone (aid)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)");
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");

                        break;
                    }
                    case 5:
                    {
                        db.execSQL("CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)");
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");
                        break;
                    }
                    case 6:
                        break;
                    case 7:
                        continue;
                    default:
                        continue;
                }

                deleteRepeatedLocations(db);
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_location_lt ON tLocation(locationtime)");
            }
        }

        /**
         * Keeps only the row with the smallest _id for each repeated locationtime. For example,
         * rows 3, 7 and 9 sharing a time leave row 3. The row counts before and after are only
         * logged.
         */
        private void deleteRepeatedLocations(SQLiteDatabase db){
            Log.d("FamilyTrackerGG", "===DB：deleteRepeatedLocations===");
            Cursor cursor = db.rawQuery("select count(*) from tLocation",null);
            if(cursor.moveToNext()){
                Log.d("FamilyTrackerGG", "locations:" + cursor.getInt(0));
            }
            cursor.close();

            String sql = "DELETE FROM tLocation WHERE locationtime IN ( SELECT locationtime FROM tLocation GROUP BY locationtime HAVING count(locationtime) > 1 )  AND _id NOT IN (  SELECT min(_id)  FROM tLocation GROUP BY locationtime HAVING count(locationtime) > 1 ) ";
            db.execSQL(sql);

            cursor = db.rawQuery("select count(*) from tLocation",null);
            if(cursor.moveToNext()){
                Log.d("FamilyTrackerGG", "locations:" + cursor.getInt(0));
            }
            cursor.close();
        }
    }

    public void open(){
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
    }
    public boolean isOpen(){
        return database.isOpen();
    }
    public void close(){
        dbHelper.close();
    }

    /**
     * Returns the highest stored speed, in the km/h units that insertLocation writes, for times in
     * [start, end). An empty or reversed range gives 0.
     */
    public float queryMaxSpeed(long start, long end){
        if(start>= end){
            return 0f;
        }
        float maxspeed = 0f;
        Cursor cursor = database.query("tLocation",new String[]{"max(speed)"},
                " locationtime>=" + start + " and locationtime<" + end,
                null,null,null,null);
        if(cursor.moveToNext()){
            maxspeed = cursor.getFloat(0);
        }
        cursor.close();
        return maxspeed;
    }

    //时间	纬度	经度	海拔	速度	方向	精确度
    public ArrayList<LocationBean> queryLocations(String date,String start,String end, int maxSpeed){
        ArrayList<LocationBean> arr = new ArrayList<>();
        long startt = Timestamp.valueOf(date + " " + start).getTime();
        long endt = Timestamp.valueOf(date + " " + end).getTime();
        // A caller's threshold of 0 or more is used as given. A negative one means derive it: the
        // measured maximum is raised by 50% below 10 and by 20% otherwise, and 40 is the floor.
        // For example, a maximum of 30 gives 36, so 40 is used, and 50 gives 60.
        float maxspeed = maxSpeed>=0?maxSpeed:40f;
        if(maxSpeed<0){
            float tmp= queryMaxSpeed(startt,endt);
            tmp *=(tmp<10)?1.5:1.2;
            if(tmp>=40){
                maxspeed = tmp;
            }
        }
        Log.d("FamilyTrackerGG", "speedThreshold:" + maxspeed);
        long lastLocTime = 0;
        double lastlat = 0;
        double lastlon = 0;
        // Ascending time order matters, because each point is checked against the previously
        // accepted one.
        Cursor cursor = database.query("tLocation",
                new String[]{"locationtime, lat, lng, alt, speed, bearing, accuracy"},
                " locationtime>=" + startt + " and locationtime<" + endt,

                null,null,null," locationtime ASC");
        while(cursor.moveToNext()){
            long locTime = cursor.getLong(0);
            double lat = cursor.getDouble(1);
            double lon = cursor.getDouble(2);
            float speed = cursor.getFloat(4);
            // A row with the same time as the last accepted point is skipped. A row at 0 is never
            // caught here, because lastLocTime also starts at 0.
            if(locTime==lastLocTime){
                Log.e("FamilyTrackerGG", "-ERROR: same time.");
                continue;
            }
            // Points with both coordinates within 0.001 degrees of zero are treated as having no
            // fix.
            if((Math.abs(lat)<0.001) & (Math.abs(lon)<0.001)){
                Log.e("FamilyTrackerGG", "-ERROR: 0,0.");
                continue;
            }

            LocationBean bean = null;
            // The first accepted point is always kept, since there is no earlier point to measure
            // a speed from.
            if(lastLocTime==0){
                bean = new LocationBean(lat, lon, cursor.getDouble(3),
                        speed,
                        cursor.getFloat(5),
                        cursor.getFloat(6),
                        locTime);
            }else if((speed > 0.01)||(maxspeed < 0.01)){//GPS speed.
                bean = new LocationBean(lat, lon, cursor.getDouble(3),
                        speed,
                        cursor.getFloat(5),
                        cursor.getFloat(6),
                        locTime);
            }else{//calculate speed.
                // vincentyDistance returns metres and the times are in milliseconds, so
                // multiplying by 3600 gives km/h: 1000 m over 60000 ms comes to 60. Points faster
                // than the threshold are dropped and do not move the reference point.
                float calculateSpeed = TrackerUtils.vincentyDistance(lat, lon, lastlat, lastlon) * 3600 / (locTime - lastLocTime);
                if(calculateSpeed > maxspeed){
                    Log.e("FamilyTrackerGG",calculateSpeed + ": discarded---");
                    continue;
                }
                bean = new LocationBean(lat, lon, cursor.getDouble(3),
                        0f,
                        cursor.getFloat(5),
                        cursor.getFloat(6),
                        locTime);
            }
            arr.add(bean);
            lastLocTime = locTime;
            lastlat = lat;
            lastlon = lon;
        }
        cursor.close();

        return arr;
    }

    /**
     * Saves one fix and queues a packet for it. Speeds are converted from m/s to km/h, and missing
     * fields are stored as -1, or as -10000 for altitude. Returns the tSentout row id, or -1 if
     * the database is closed or the fix was not inserted.
     */
    public long insertLocation(int cmdKind, Location location){
        if((database==null)||(!database.isOpen())){
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("lat", location.getLatitude());
        cv.put("lng", location.getLongitude());
        cv.put("alt", location.hasAltitude()?location.getAltitude():-10000.0);
        cv.put("speed", location.hasSpeed()?location.getSpeed() * 3.6f:-1);
        cv.put("bearing", location.hasBearing()?location.getBearing():-1);
        cv.put("accuracy", location.hasAccuracy()?location.getAccuracy():-1);
        cv.put("locationtime", location.getTime());
        // CONFLICT_IGNORE together with the unique index on locationtime means a second fix with
        // the same time is dropped, and no packet is queued for it either.
        long rowId = database.insertWithOnConflict("tLocation", "_id", cv, SQLiteDatabase.CONFLICT_IGNORE);
        if(rowId<=-1){
            return -1;
        }
        ContentValues cvsentout = new ContentValues();
        cvsentout.put("cmdKind", cmdKind);
        cvsentout.put("cmdData", TrackerUtils.buildPacket(location.getTime(),
                (float)location.getLatitude(),
                (float)location.getLongitude(),
                location.getSpeed() * 3.6f,
                location.getBearing(),
                location.getAccuracy(), 0));
        cvsentout.put("createdTime", System.currentTimeMillis());
        // sentTime keeps its default of 0, which is what querySentCommands and deleteSentCommands
        // treat as unsent.
        return database.insert("tSentout", "_id", cvsentout);
    }

    /**
     * Queues a ready-made payload for later sending, or returns -1 when the database is not open.
     */
    public long insertSentCommand(int cmdKind, byte[] data){
        ContentValues cv = new ContentValues();
        cv.put("cmdKind", cmdKind);
        cv.put("cmdData", data);
        cv.put("createdTime", System.currentTimeMillis());
        if((database == null)||(!database.isOpen())){
            return -1;
        }
        return database.insert("tSentout", "_id", cv);
    }

    /**
     * The unique index on (aid, routedate) allows one route per member and day, so inserting the
     * same pair again fails and SQLiteDatabase.insert returns -1.
     */
    public long insertRoute(String aid,String date,String route){
        ContentValues values = new ContentValues();
        values.put("aid", aid);
        values.put("routedate", date);
        values.put("route", route);
        return database.insert("tRoute", "_id", values);
    }

    /**
     * Returns the stored route for the member and date, or "" when there is none.
     */
    public String queryRoute(String aid,String date){
        String res = "";
        Cursor cursor = database.query("tRoute", new String[]{"route"},
                " aid=? and routedate=? ",
                new String[]{String.valueOf(aid), String.valueOf(date)},null,null,null);

        if(cursor.moveToNext()){
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Returns unsent rows (sentTime below 10000) of one kind, newest first, created since midnight
     * back-1 days ago. A maxCount of 0 means no limit.
     */
    public Cursor querySentCommands(int cmdKind, int back, int maxCount){
        long now = System.currentTimeMillis();
        java.util.GregorianCalendar dtNow = new GregorianCalendar();
        dtNow.setTimeInMillis(now);
        // Subtracting the current hour, minute and second takes now back to the start of today, to
        // within the milliseconds. For example, back = 5 reaches four days before that. The day
        // term is computed in int, so it stays in range only for back up to 25.
        long time1 = now - (back - 1) * 24 * 3600 * 1000 - dtNow.get(GregorianCalendar.HOUR_OF_DAY)*3600*1000 - dtNow.get(GregorianCalendar.MINUTE)*60*1000 - dtNow.get(GregorianCalendar.SECOND)*1000;

        if(maxCount==0){
            return database.query("tSentout",
                    new String[]{"_id", "cmdKind", "cmdData"},
                    " cmdKind=" + cmdKind + " and sentTime<10000 and createdTime>=" + time1,
                    null,
                    null,
                    null,
                    " createdTime DESC ",
                    null);
        }else{
            return database.query("tSentout",
                    new String[]{"_id", "cmdKind", "cmdData"},
                    " cmdKind=" + cmdKind + " and sentTime<10000 and createdTime>=" + time1,
                    null,
                    null,
                    null,
                    " createdTime DESC ",
                    "" + maxCount);
        }
    }

    /**
     * Removes unsent rows of the kind whose _id is at least lastId, and returns true if any row
     * was deleted. Kind 75 is the variant of kind 74 that buildCommandData sends when flag is 0,
     * so its rows are stored and deleted as 74.
     */
    public boolean deleteSentCommands(int cmdKind, int lastId){
        int cKind = cmdKind;
        ContentValues cv = new ContentValues();
        if(cmdKind==75){
            cKind = 74;
        }
        cv.put("sentTime", System.currentTimeMillis());
        if((database==null) || (!database.isOpen())){
            return false;
        }
        return database.delete("tSentout",
                " cmdKind=" + cKind + " and sentTime<10000 and _id>="+ lastId , null) > 0;
    }

    /**
     * Packs queued rows into one packet: bytes 0-2 hold 55, 105 and the kind, and records start at
     * offset 15. Kinds 74, 82 and 83 take only the newest row, while other kinds pass flag as the
     * row limit. With no rows, a query packet from TrackerUtils is returned instead.
     */
    public byte[] buildCommandData(int cmdKind,int flag) {
        Cursor cur = null;
        byte[] data = null;
        switch(cmdKind){

            case 74:
            case 82:
            case 83:{
                cur = querySentCommands(cmdKind, 5, 1);
                break;
            }
            default:{
                cur = querySentCommands(cmdKind, 5,flag);
            }
        }

        int recordCount = cur.getCount();
        if(recordCount == 0){
            data = TrackerUtils.buildQueryPacket(context);
        }else{
            // The packet has a 15-byte header followed by the payload. fillDeviceIdBytes runs after bytes
            // 0-2 are set and before the lengths are written.
            int index = 15;

            // Kind 74 sends one blob. Its header ends with bytes 0, 1, 3 and 4 carrying the row
            // id, which deleteSentCommands can take as lastId.
            if(cmdKind == 74){
                if(cur.moveToNext()){
                    int id = cur.getInt(0);
                    byte[] blob = cur.getBlob(2);
                    int blobLen = blob.length;
                    int total = blobLen + 15;
                    data = new byte[total];
                    data[0] = 55;
                    data[1] = 105;
                    if(flag == 0){
                        data[2] = 75;
                    }else{
                        data[2] = 74;
                    }
                    TrackerUtils.fillDeviceIdBytes(context, data);
                    for(int j = 0; j< blobLen; ++j){
                        data[15 + j] = blob[j];
                    }
                    data[3] = (byte)((total >> 24) & 0xFF);
                    data[4] = (byte)((total >> 16) & 0xFF);
                    data[5] = (byte)((total >> 8) & 0xFF);
                    data[6] = (byte)(total & 0xFF);
                    data[4] = (byte)(id & 0xFF);
                    data[3] = (byte)((id >> 8) & 0xFF);
                    data[1] = (byte)((id >> 16) & 0xFF);
                    data[0] = (byte)((id >> 24) & 0xFF);
                }
            }else{
                // Fixed record sizes are 25 bytes for kind 66 and 40 for kind 69. Kind 70 starts with
                // a 64 KiB buffer and kinds 82 and 83 with 600 bytes. Any other kind leaves data
                // null, and len stays 0 for the variable-length kinds until a blob is read.
                int bufferLen = 600;
                int len;
                switch(cmdKind){
                    case 66:{
                        len = 25;
                        data = new byte[15 + len * recordCount];
                        break;
                    }
                    case 69:{
                        len = 40;
                        data = new byte[15 + len * recordCount];
                        break;
                    }
                    case 70:
                        bufferLen = 65536;
                        // falls through
                    case 82:
                    case 83:
                        data = new byte[bufferLen];
                        // falls through
                    default:{
                        len = 0;
                        break;
                    }
                }

                data[0] = 55;
                data[1] = 105;
                data[2] = (byte)(cmdKind & 0xFF);
                TrackerUtils.fillDeviceIdBytes(context, data);
                int lastid = -1;
                int number = 0;
                while(cur.moveToNext()){
                    lastid = cur.getInt(0);
                    byte[] blob = cur.getBlob(2);
                    // variable-length records carry their length in the first two bytes
                    if((cmdKind == 70) || (cmdKind == 82)|| (cmdKind == 83)){
                        // The length is big-endian and counts the bytes that get copied, the two
                        // length bytes included. For example, 0x01 0x2C copies 300 bytes.
                        len = ((blob[0] & 0x000000FF) << 8) + (blob[1] & 0x000000FF) ;
                    }
                    // A buffer that the records outgrow is enlarged to hold them.
                    if(index + len > data.length){
                        data = Arrays.copyOf(data, index + len);
                    }
                    for(int j = 0; j< len; ++j){
                        data[index + j] = blob[j];
                    }
                    index += len;
                    ++number;
                }
                // After these writes, bytes 5-6 hold the end offset and bytes 0, 1, 3 and 4 hold
                // lastid. Rows come newest first, so lastid is the _id of the oldest row packed.
                // The returned array is not trimmed, so a 600-byte or 64 KiB buffer keeps its zero
                // bytes after index.
                data[3] =    (byte)(number >> 8);
                data[4] =    (byte)(number & 0xFF);
                data[5] =    (byte)((index >> 8) & 0xFF);
                data[6] =    (byte)(index & 0xFF);
                data[4] = (byte)(lastid & 0xFF);
                data[3] = (byte)((lastid >> 8)& 0xFF);
                data[1] = (byte)((lastid >> 16)& 0xFF);
                data[0] = (byte)((lastid >> 24)& 0xFF);
            }
        }
        cur.close();
        return data;
    }

    /**
     * Returns -2 for a missing aid, -3 for a missing phone and -1 when the database is closed.
     * Otherwise it returns the row id. CONFLICT_REPLACE with the unique aid index keeps one phone
     * per aid, and a new number overwrites the old one.
     */
    public long insertPhone(String aid, String phone){
        if((aid==null)||("".equals(aid))){
            return -2;
        }
        if((phone==null)||("".equals(phone))){
            return -3;
        }

        ContentValues cv = new ContentValues();
        cv.put("aid", aid);
        cv.put("phone", phone);
        if((database==null)||(!database.isOpen())){
            return -1;
        }
        return database.insertWithOnConflict("tPhone", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the phone stored for aid, or "" when the database is closed or there is no row for
     * it.
     */
    public String queryPhone(String aid){
        if((database==null)||(!database.isOpen())){
            return "";
        }
        String phone = "";
        Cursor cursor = database.query("tPhone",
                new String[]{"phone"},
                " aid=?",
                new String[]{String.valueOf(aid)}, null, null, null);
        while(cursor.moveToNext()){
            phone = cursor.getString(0);
            break;
        }
        cursor.close();
        return phone;
    }
}
