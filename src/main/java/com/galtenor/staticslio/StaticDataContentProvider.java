package com.galtenor.staticslio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Table;
import com.galtenor.staticslio.bean.ActionRecord;
import com.galtenor.staticslio.bean.ChannelRecord;
import com.galtenor.staticslio.bean.CtrlRecord;
import com.galtenor.staticslio.bean.DetailRecord;
import com.galtenor.staticslio.bean.ErrorRecord;
import com.galtenor.staticslio.bean.EventRecord;
import com.galtenor.staticslio.bean.ExitRecord;
import com.galtenor.staticslio.bean.RequestRecord;
import com.galtenor.staticslio.bean.StartRecord;

import java.lang.reflect.Field;

/**
 * The statistics store: content://AUTHORITY/<table>, one SQLite table per @Table bean with a
 * text column per @ColumnAlias field.
 */
public class StaticDataContentProvider extends ContentProvider {
    /** The app's package name + ".staticslioprovider". */
    public static final String AUTHORITY = "com.mibelor.fortnite.staticslioprovider";

    private static final Class<?>[] BEANS = {EventRecord.class, StartRecord.class, ActionRecord.class,
            ExitRecord.class, ErrorRecord.class, DetailRecord.class, ChannelRecord.class,
            RequestRecord.class, CtrlRecord.class};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "staticslio.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> bean : BEANS) {
                    StringBuilder columns = new StringBuilder();
                    for (Field field : bean.getDeclaredFields()) {
                        ColumnAlias alias = field.getAnnotation(ColumnAlias.class);
                        if (alias != null) {
                            columns.append(columns.length() == 0 ? "" : ", ").append(alias.value()).append(" TEXT");
                        }
                    }
                    db.execSQL("CREATE TABLE " + bean.getAnnotation(Table.class).value() + " (" + columns + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
