/*
 * Wraps the scandata SQLite database for scan history: loading all records with the largest
 * DATE_TIME first, inserting one, deleting by id and clearing the table. Each operation hands its
 * SQL work to DataBase as a DataBaseQueryCallback. Every operation except clearing reports its
 * outcome through a MainThreadCallback rather than a return value. Content and display values are
 * encrypted with SecurityUtils before insertion and decrypted when read back, both using
 * Utils.YEK.
 */
package com.galnonia.qrcodebarcode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.galnonia.qrcodebarcode.db.callbacks.MainThreadCallback;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.utils.SecurityUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.util.ArrayList;

public class AppDatabase {

    private final DataBase dataBase;

    public AppDatabase(@NonNull Context context) {
        // One DataBase instance is built per AppDatabase and held until close is called.
        dataBase = new DataBase.Builder(context,"scandata").build();
    }


    public void getAllScanData(@NonNull final MainThreadCallback<ArrayList<ScanData>> mainThreadCallback) {
        Utils.LOG("AppDatabase : getAllScanData+++");
        // The list is filled inside the query callback and sent from there, so callers must wait
        // for sendResponse rather than read a return value.
        final ArrayList<ScanData> scanDataArrayList = new ArrayList<>();
        dataBase.getReadableDatabase(new DataBaseQueryCallback() {
            @Override
            public void onQuery(@NonNull SQLiteDatabase db) {
                // DESC ordering on DATE_TIME puts the largest DATE_TIME values first in the
                // returned list.
                String selectQuery = "SELECT  * FROM SCAN_DATA_DETAILS order by DATE_TIME DESC";
                Cursor cursor = db.rawQuery(selectQuery, null);
                Utils.LOG("DatabaseHandler: getAllScanData cursor:: "+cursor.getCount());
                if (cursor != null && cursor.moveToFirst()&&cursor.getCount()>0) {
                    do {
                        int idIdx = cursor.getColumnIndex("ID");
                        int formatTypeIdx = cursor.getColumnIndex("FORMAT_TYPE");
                        int displayValueIdx = cursor.getColumnIndex("DISPLAY_VALUE");
                        int valIdx = cursor.getColumnIndex("CONTENT");
                        int dateTimeIdx = cursor.getColumnIndex("DATE_TIME");
                        // Rows whose CONTENT is null are skipped entirely.
                        if (cursor.getString(valIdx) != null) {
                            String content = "";
                            String displayValue = "";
                            // If decryption throws, the exception is logged and the record is
                            // still added; content or display value then stays empty, depending on
                            // which call failed.
                            try {
                                content = SecurityUtils.decrypt(Utils.YEK, cursor.getString(valIdx));
                                displayValue = SecurityUtils.decrypt(Utils.YEK, cursor.getString(displayValueIdx));
                            } catch (Exception e) {
                                Utils.LOG("Exception:" + e.getMessage());
                            }

                            ScanData scanDataModel = new ScanData();
                            // ID is read as text and parsed back to an int for the model.
                            scanDataModel.setId(Integer.parseInt(cursor.getString(idIdx)));
                            scanDataModel.setDataFormat(cursor.getInt(formatTypeIdx));
                            scanDataModel.setContent(content);
                            scanDataModel.setDisplayValue(displayValue);
                            scanDataModel.setDateTime(cursor.getString(dateTimeIdx));

                            scanDataArrayList.add(scanDataModel);
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
                mainThreadCallback.sendResponse(scanDataArrayList);
            }
        });

    }


    /*Adding Scan Data history*/
    public void insertScanDataResult(@NonNull final ScanData scanData, @NonNull final MainThreadCallback<Long> mainThreadCallback) {
        Utils.LOG("AppDatabase : insertScanDataResult: ");
        dataBase.getWritableDatabase(new DataBaseQueryCallback() {
            @Override
            public void onQuery(@NonNull SQLiteDatabase db) {
                // Empty strings are stored if encryption throws, so the row is still inserted with
                // FORMAT_TYPE, DATE_TIME and FROM_TYPE intact.
                String displayValue = "";
                String content = "";
                try {
                    content = SecurityUtils.encrypt(Utils.YEK, scanData.getContent());
                    displayValue = SecurityUtils.encrypt(Utils.YEK, scanData.getDisplayValue());
                } catch (Exception e) {
                    Utils.LOG("Exception:" + e.getMessage());
                }
                ContentValues cv = new ContentValues();
                cv.put("FORMAT_TYPE", scanData.getDataFormat());
                cv.put("CONTENT", content);
                cv.put("DISPLAY_VALUE", displayValue);
                cv.put("DATE_TIME", scanData.getDateTime());
                cv.put("FROM_TYPE", scanData.getFromType());

                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // is passed to the callback unchanged.
                long id =db.insert("SCAN_DATA_DETAILS", null, cv);
                Utils.LOG("insert callback insertScanDataResult: "+id);
                mainThreadCallback.sendResponse(id);
            }
        });
    }

    public void deleteDataByID(final int id, @NonNull final MainThreadCallback<Long> mainThreadCallback){
        try {
            Utils.LOG("AppDatabase : deleteDataByID: ");
            dataBase.getWritableDatabase(new DataBaseQueryCallback() {
                @Override
                public void onQuery(@NonNull SQLiteDatabase db) {
                    String query = "DELETE FROM SCAN_DATA_DETAILS Where id = " + id;
                    db.execSQL(query);
                    // The callback gets 1 once the statement runs, whether or not a row with that
                    // id existed.
                    mainThreadCallback.sendResponse(Long.valueOf(1));
                }
            });

        }catch (Exception e){
            Utils.LOG_EXCEPTION(e);
        }
    }


    /**
     * Removes every scan record and gives no completion callback, so callers cannot tell when it
     * has finished.
     */
    public void clearScanDataDB() {
        Utils.LOG("clearScanDataDB+++");
        dataBase.getWritableDatabase(new DataBaseQueryCallback() {
            @Override
            public void onQuery(@NonNull SQLiteDatabase db) {
                String query = "DELETE FROM SCAN_DATA_DETAILS";
                db.execSQL(query);
            }
        });
    }


    /**
     * Exceptions from closing are logged and not rethrown.
     */
    public void close(){
        try {
            if (dataBase != null) {
                dataBase.close();
            }
        }catch (Exception e){
            Utils.LOG_EXCEPTION(e);
        }
    }

}
