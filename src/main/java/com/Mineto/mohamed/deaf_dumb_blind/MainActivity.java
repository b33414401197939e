package com.Mineto.mohamed.deaf_dumb_blind;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher. It stands for the app's main page; here it only gives a new install its settings
 * row in DDB, which the other pages read.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SQLiteDatabase db = openOrCreateDatabase("DDB", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS DDB(rollno VARCHAR,type VARCHAR,speechRate VARCHAR,help VARCHAR,countSms VARCHAR,countMissed VARCHAR,Tour VARCHAR);");
        Cursor c = db.rawQuery("SELECT * FROM DDB", null);
        if (!c.moveToFirst())
        {
            // Default settings: normal speech rate, tour on.
            db.execSQL("INSERT INTO DDB(speechRate,Tour) VALUES(?,?);", new Object[]{"1", "1"});
        }
        c.close();
        db.close();
    }
}
