/*
 * Wraps a local SQLite database with four tables, giving per-user helpers that store and read
 * group and team rows, mark and clear upload records, and empty the exhibition table. Each method
 * opens the database through the helper itself, so onCreate builds the tables the first time any
 * method touches a new database file. The two insert methods first query for a matching row and
 * insert only when none is found, returning -1 otherwise. Readers copy cursor rows into model
 * objects and close the cursor, except getAllGroup, which hands its open cursor to the caller.
 */
package com.SolsaNia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SolsaNia.model.Group;
import com.SolsaNia.model.Teams;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DBHelper extends SQLiteOpenHelper
{

	public DBHelper(Context context)
	{
		// Database file name and schema version 1; raising the version number makes the framework
		// call onUpgrade on the next open.
		super(context, "YUFENG", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//群组表
		db.execSQL("CREATE TABLE IF NOT EXISTS groupinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,groupname VARCHAR,groupicon VARCHAR,roomcode VARCHAR)");
		//部门群组表
		db.execSQL("CREATE TABLE IF NOT EXISTS teaminfo (ID INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,workurl VARCHAR,tname VARCHAR,tid INTEGER)");
		//图文上传记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS record (ID INTEGER PRIMARY KEY AUTOINCREMENT,uname VARCHAR,image VARCHAR,state VARCHAR)");
		//展会表
		db.execSQL("CREATE TABLE IF NOT EXISTS exhibition (ID INTEGER PRIMARY KEY AUTOINCREMENT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("ALTER TABLE USER ADD COLUMN EMAIL TEXT");
	}

	//插入群组信息
	public long insertGroup(String name,String icon,String code,int uid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The uid is concatenated into the SQL while the room code is bound as a parameter;
		// String.valueOf turns a null code into the text "null".
		Cursor c = db.rawQuery("select * from groupinfo where uid="+uid+" and roomcode=?",new String[]{String.valueOf(code)});
		long result = -1;
		if(!c.moveToNext()){
			ContentValues cv = new ContentValues();
			cv.put("uid", uid);
			cv.put("groupname", name);
			cv.put("groupicon", icon);
			cv.put("roomcode", code);
			// The second argument is the null-column hack; insert returns the new row ID, or -1 on
			// error.
			result = this.getWritableDatabase().insert("groupinfo", "id", cv);
		}
		c.close();
		return result;
	}
		
	//插入部门信息
	public long insertTeam(String name,String url,int tid,int uid){
		SQLiteDatabase db = this.getReadableDatabase();
		// A row with the same uid and tid pair counts as a duplicate, so the team is not stored
		// twice.
		Cursor c = db.rawQuery("select * from teaminfo where uid="+uid+" and tid="+tid,null);
		long result = -1;
		if(!c.moveToNext()){
			ContentValues cv = new ContentValues();
			cv.put("uid", uid);
			cv.put("tname", name);
			cv.put("workurl", url);
			cv.put("tid", tid);
			result = this.getWritableDatabase().insert("teaminfo", "id", cv);
		}
		c.close();
		return result;
	}
	//通过code获取群组信息
	public Group selectById(int uid, String code)
	{	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from groupinfo where uid="+uid+" and roomcode=?" , new String[]{String.valueOf(code)});
		// With no matching row an empty Group comes back; with several rows, the fields come from
		// the last one read.
		Group g = new Group();
		while (c.moveToNext())
		{
			g.setUid(uid);
			g.setName(c.getString(c.getColumnIndex("groupname")));
			g.setIcon(c.getString(c.getColumnIndex("groupicon")));
			g.setCode(c.getString(c.getColumnIndex("roomcode")));
		}
		c.close();
		return g;
	} 
	
	//通过uid获取组织架构信息
	public List<Teams> getTeams(int uid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        // Each team row of the user becomes one Teams object in cursor order; no match gives an
        // empty list.
        Cursor c = db.rawQuery("select * from teaminfo where uid="+uid, null);
        List<Teams> list = new ArrayList<Teams>();
        while (c.moveToNext()) {
        	Teams t = new Teams();
        	t.setUid(uid);
        	t.setTid(c.getInt(c.getColumnIndex("tid")));
        	t.setTname(c.getString(c.getColumnIndex("tname")));
        	t.setWorkurl(c.getString(c.getColumnIndex("workurl")));
        	list.add(t);
        }
        c.close();
        return list;
	} 
	
	//通过tid获取部门名称
	public String getTname(int tid){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from teaminfo where tid=" + tid , null);
		// Stays empty when no row has this tid; the query ignores uid, and with several matches
		// the last row's name wins.
		String tname = "";
        while (c.moveToNext())
        {
        	tname = c.getString(c.getColumnIndex("tname"));
        }
        c.close();
       return tname;
  }
	
	
	//删除已上传的数据
	public void deleteAllRecord(String uname)
	{
		// Only rows for this uname whose state is exactly '已上传' are removed.
		getWritableDatabase().delete("record", "state='已上传' and uname=?", new String[]{String.valueOf(uname)});
    }
	//获取本地群聊信息
	public Cursor getAllGroup(int uid)
	{
		// The caller owns the returned cursor and must close it; rows come newest first by id.
		return getReadableDatabase().rawQuery(
				"select * from groupinfo where uid='"+uid+"' order by id desc",
				null);
	}

	//更新图文
	public void updateRecord(String image,String state)
	{
		// Sets the state on every record row whose image column equals the given value.
		getWritableDatabase().execSQL(
				"update record set state=? where image=?",
				new Object[]{String.valueOf(state), String.valueOf(image)});
	}
	
	//删除展会数据
	public void deleteAllExhibition(){
		// Empties the exhibition table.
		getWritableDatabase().delete("exhibition", null, null);
	}


}
