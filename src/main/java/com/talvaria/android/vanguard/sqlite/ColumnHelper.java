package com.talvaria.android.vanguard.sqlite;

import android.util.Log;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class ColumnHelper
{
	
    static synchronized boolean columnExists(SQLiteDatabase db, String tableName, String columnName)  
    {
        boolean columnExists = false;
        
        // table_info yields one row per column with its name in the name field; an unknown table
        // yields no rows, so the result stays false.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", new String[]{});
        if ( cursor != null ) 
        {
            if ( cursor.moveToFirst() ) 
            {
                while ( cursor.isAfterLast() == false ) 
                {
                    String name = cursor.getString(cursor.getColumnIndex("name"));                      
                    Log.v("TableHelper", "Comparing " + columnName + " and " + name );
                    
                    if (columnName.equals(name)) 
                    {
                    	Log.v("TableHelper", "Comparing " + columnName + " and " + name + " match" );
                        columnExists = true;
                        break;
                    }
                    Log.v("TableHelper", "Comparing " + columnName + " and " + name + " no match" );
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null)
        	cursor.close();
        return columnExists;
    }
    
    static synchronized void addColumn(SQLiteDatabase db, String tableName, String columnName, String type)  
    {
    	db.execSQL("alter table " + tableName + " add column " + columnName + " " + type);
    }
}
