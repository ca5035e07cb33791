/*
 * Stores customer records and their prescription records in a local SQLite database with two
 * tables, and maps rows to item objects and back. The constructor opens a writable connection
 * through the inner open-helper. That helper creates both tables on first open and adds the video
 * path column when the stored version is 3. The single connection then serves every insert,
 * update, query and delete until close is called. Prescription rows are tied to a customer only
 * through the shared phone column. The prescription delete methods remove the image and video
 * files named in a row's path columns before deleting the row.
 */
package com.cyvelio.smartscopeprofessional.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvelio.smartscopeprofessional.model.util.Common;

import java.io.File;
import java.util.ArrayList;

/**
 * BaseColumns is implemented only to inherit the _ID name, which both create statements use as the
 * autoincrement primary key. Each instance owns one open connection for its whole life, so it has
 * to be closed with close once the caller is done.
 */
public class DatabaseManager implements BaseColumns
{
    /**
     * File name handed to the open-helper; changing it makes the helper create a new, empty
     * database instead of opening the existing one.
     */
    public static final String DATABASE_NAME = "Doopicheck_.db";
    /**
     * Schema version compared by SQLiteOpenHelper with the version stored in the file; a stored 3
     * against this 4 makes the helper run onUpgrade(3, 4).
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * Customer table; the name must match the literal used in the create statement, since that
     * statement does not read this constant.
     */
    private static final String _TABLENAME = "address";
    /**
     * Prescription table; like the customer table, its create statement spells the name out
     * instead of using this constant.
     */
    private static final String _TABLENAMEPRE = "preaddress";
    /**
     * Connection opened once in the constructor and shared by every method; using it after close
     * makes the queries fail.
     */
    private final SQLiteDatabase mDB;
    private final Context mContext;
    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Opening happens eagerly here, so building this object may create or upgrade the database
     * file on the calling thread.
     */
    public DatabaseManager (Context context) {
        Log.d(TAG, "Construct");
        mContext = context;
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase is what triggers onCreate on a missing file or onUpgrade on an older
        // version, so the schema is ready before any other method runs.
        mDB = databaseHelper.getWritableDatabase();
    }

    /**
     * After this the shared connection is closed and the instance cannot be reused; a second call
     * repeats close on the same connection.
     */
    public void close ()    {
        if (mDB != null) {
            Log.i(TAG, "Database close");
            mDB.close();
        }
    }

    /**
     * Returns false for a null item, and for a failed insert, without touching the database.
     */
    public boolean insertCustomerPre(CustomerPreItem customerPreItem) {
        if (customerPreItem == null)
            return false;

        ContentValues values = setCustomerPreItemToContentValues(customerPreItem);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; autoincrement ids start
        // at 1, so a positive value means the row was stored.
        return mDB.insert(_TABLENAMEPRE, null, values) > 0;
    }

    /**
     * Shared by insert and full update so both write exactly the same prescription columns; the id
     * is not included, so the row id is never changed here.
     */
    private ContentValues setCustomerPreItemToContentValues(CustomerPreItem customerPreItem) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, customerPreItem.getName());
        values.put(COLUMN_DIAGNOSISYEAR, customerPreItem.getDiagnosisYear());
        values.put(COLUMN_DIAGNOSISMONTH, customerPreItem.getDiagnosisMonth());
        values.put(COLUMN_DIAGNOSISDAY, customerPreItem.getDiagnosisDay());
        values.put(COLUMN_DIAGNOSISPART, customerPreItem.getDiagnosisPart());
        values.put(COLUMN_DIAGNOSISCONTENT, customerPreItem.getDiagnosisContent());
        values.put(COLUMN_PRESCRIPTIONCONTENT, customerPreItem.getPrescriptionContent());
        values.put(COLUMN_PHONE, customerPreItem.getPhone());

        // Columns are "not null", so missing photos and paths are stored as empty values
        if( customerPreItem.getPrescriptionPhoto1() != null)
            values.put(COLUMN_PRESCRIPTION_PHOTO1, customerPreItem.getPrescriptionPhoto1());
        else
            values.put(COLUMN_PRESCRIPTION_PHOTO1, new byte[0]);
        // Same substitution as photo 1: a null photo becomes a zero-length byte array so the
        // not-null constraint holds and reads get back an empty array rather than null.
        if( customerPreItem.getPrescriptionPhoto2() != null)
            values.put(COLUMN_PRESCRIPTION_PHOTO2, customerPreItem.getPrescriptionPhoto2());
        else
            values.put(COLUMN_PRESCRIPTION_PHOTO2, new byte[0]);

        if( customerPreItem.getPrescriptionPhoto3() != null)
            values.put(COLUMN_PRESCRIPTION_PHOTO3, customerPreItem.getPrescriptionPhoto3());
        else
            values.put(COLUMN_PRESCRIPTION_PHOTO3, new byte[0]);

        if( customerPreItem.getPrescriptionPhoto4() != null)
            values.put(COLUMN_PRESCRIPTION_PHOTO4, customerPreItem.getPrescriptionPhoto4());
        else
            values.put(COLUMN_PRESCRIPTION_PHOTO4, new byte[0]);

        if( customerPreItem.getPrescriptionPhoto5() != null)
            values.put(COLUMN_PRESCRIPTION_PHOTO5, customerPreItem.getPrescriptionPhoto5());
        else
            values.put(COLUMN_PRESCRIPTION_PHOTO5, new byte[0]);

        // The path columns get an empty string in place of null, for the same not-null reason.
        if( customerPreItem.getImagePath() != null)
            values.put(COLUMN_PRESCRIPTION_IMAGEPATH, customerPreItem.getImagePath());
        else
            values.put(COLUMN_PRESCRIPTION_IMAGEPATH, "");

        if( customerPreItem.getVideoPath() != null)
            values.put(COLUMN_PRESCRIPTION_VIDEOPATH, customerPreItem.getVideoPath());
        else
            values.put(COLUMN_PRESCRIPTION_VIDEOPATH, "");

        return values;
    }

    /**
     * Copies every customer field except the id into a new row, so the database assigns the id.
     * Returns false for a null item or a failed insert. A null getter value would break the
     * not-null constraint and make the insert fail.
     */
    public boolean insertCustomer(CustomerInfoItem customerInfoItem)
    {
        if(customerInfoItem == null)
            return false;

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, customerInfoItem.getName());
        values.put(COLUMN_PHONE, customerInfoItem.getPhone());
        values.put(COLUMN_BIRTHYEAR, customerInfoItem.getYear());
        values.put(COLUMN_BIRTHMONTH, customerInfoItem.getMonth());
        values.put(COLUMN_BIRTHDAY, customerInfoItem.getDay());
        values.put(COLUMN_CUSTOMERCHECK, customerInfoItem.getCustomerCheck());

        values.put(COLUMN_SEX, customerInfoItem.getSex());
        values.put(COLUMN_MARRY, customerInfoItem.getMarry());
        values.put(COLUMN_EMAIL, customerInfoItem.getEmail());
        values.put(COLUMN_EMAILURL, customerInfoItem.getEmailURL());
        values.put(COLUMN_ADDRESS, customerInfoItem.getAddress());
        values.put(COLUMN_VISITYEAR, customerInfoItem.getVisitYear());
        values.put(COLUMN_VISITMONTH, customerInfoItem.getVisitMonth());
        values.put(COLUMN_VISITDAY, customerInfoItem.getVisitDay());
        values.put(COLUMN_COUNSELOR, customerInfoItem.getCounselor());
        values.put(COLUMN_SIGNIMAGEPATH, customerInfoItem.getSignImagePath());

        // Positive row id means success; -1 from a rejected insert becomes false.
        return mDB.insert(_TABLENAME, null, values) > 0;
    }

    /**
     * Renames every prescription row of one customer, matched by the old phone number, and sets
     * the new name and phone on each. The result is true when at least one row changed. If no row
     * carries oldPhone, nothing happens and the result is false.
     */
    public boolean updateCustomerPreInfo(String oldPhone, String name, String phoneNumber)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PHONE, phoneNumber);

        // The phone is bound as an argument, and String.valueOf turns a null oldPhone into the
        // text "null", which then matches only rows storing that text.
        return mDB.update(_TABLENAMEPRE,values,COLUMN_PHONE + "=?",new String[]{String.valueOf(oldPhone)})>0;
    }

    /**
     * Overwrites all mapped prescription columns of the row whose id the item carries, including
     * photos and paths. So an item with null photos clears the stored photos to empty arrays.
     */
    public boolean updateCustomerPreInfo(CustomerPreItem customerPreItem)
    {
        if(customerPreItem == null)
            return false;

        ContentValues values = setCustomerPreItemToContentValues(customerPreItem);

        // The id goes straight into the where clause; an item whose id matches no row updates
        // nothing and returns false.
        return mDB.update(_TABLENAMEPRE,values,_ID + "=" + customerPreItem.getID(),null)>0;
    }

    /**
     * Replaces every customer column of the row with the item's id. The item must not be null,
     * since it is read without a check.
     */
    public boolean updateCustomerInfo(CustomerInfoItem customerInfoItem)
    {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, customerInfoItem.getName());
        values.put(COLUMN_PHONE, customerInfoItem.getPhone());
        values.put(COLUMN_BIRTHYEAR, customerInfoItem.getYear());
        values.put(COLUMN_BIRTHMONTH, customerInfoItem.getMonth());
        values.put(COLUMN_BIRTHDAY, customerInfoItem.getDay());
        values.put(COLUMN_CUSTOMERCHECK, customerInfoItem.getCustomerCheck());

        values.put(COLUMN_SEX, customerInfoItem.getSex());
        values.put(COLUMN_MARRY, customerInfoItem.getMarry());
        values.put(COLUMN_EMAIL, customerInfoItem.getEmail());
        values.put(COLUMN_EMAILURL, customerInfoItem.getEmailURL());
        values.put(COLUMN_ADDRESS, customerInfoItem.getAddress());
        values.put(COLUMN_VISITYEAR, customerInfoItem.getVisitYear());
        values.put(COLUMN_VISITMONTH, customerInfoItem.getVisitMonth());
        values.put(COLUMN_VISITDAY, customerInfoItem.getVisitDay());
        values.put(COLUMN_COUNSELOR, customerInfoItem.getCounselor());
        values.put(COLUMN_SIGNIMAGEPATH, customerInfoItem.getSignImagePath());

        // update returns the count of changed rows, so false means no row had that id.
        return mDB.update(_TABLENAME,values,_ID + "=" + customerInfoItem.getID(),null)>0;
    }

    /**
     * Checks only the customer table, not prescriptions. Any matching row makes the result true,
     * so duplicate phones still give true.
     */
    public boolean isPhoneExist (String phoneNumber) {
        String statement = "SELECT * FROM " + _TABLENAME + " WHERE " + COLUMN_PHONE + " = ?";

        Cursor cursor = mDB.rawQuery(statement, new String[]{String.valueOf(phoneNumber)});

        // moveToFirst succeeds only when the query returned at least one row. The cursor is closed
        // on both branches before returning.
        if(cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        else {
            cursor.close();
            return false;
        }
    }

    /**
     * Counts customer rows by reading the full result set and asking its size, so the whole table
     * is queried each time.
     */
    public int getCustomerCount() {
        String statement = "SELECT * FROM " + _TABLENAME;

        Cursor cursor = mDB.rawQuery(statement, null);

        // Count is taken before closing because a closed cursor cannot report it.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Finds a customer by partial match on both name and phone and returns only the first matching
     * row, or null. An empty name or phone returns null before any query. For example, name "an"
     * and phone "12" become the patterns "%an%" and "%12%", which match any row containing both
     * substrings.
     */
    public CustomerInfoItem getCustomerInfo(String name, String phoneNumber) {

        if(name.isEmpty() || phoneNumber.isEmpty())
            return null;
        String statement = "SELECT * FROM " + _TABLENAME + " WHERE " + COLUMN_NAME + " like ? AND " + COLUMN_PHONE + " like ?";

        // LIKE with wildcards on both sides means several customers can match; the first row of
        // the result is used.
        Cursor cursor = mDB.rawQuery(statement, new String[]{"%" + name + "%", "%" + phoneNumber + "%"});
        if (cursor.moveToFirst()) {
            CustomerInfoItem customerInfoItem = new CustomerInfoItem();

            customerInfoItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerInfoItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerInfoItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerInfoItem.setYear(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHYEAR)));
            customerInfoItem.setMonth(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHMONTH)));
            customerInfoItem.setDay(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
            customerInfoItem.setCustomerCheck(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMERCHECK)));
            customerInfoItem.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
            customerInfoItem.setMarry(cursor.getString(cursor.getColumnIndex(COLUMN_MARRY)));
            customerInfoItem.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            customerInfoItem.setEmailURL(cursor.getString(cursor.getColumnIndex(COLUMN_EMAILURL)));
            customerInfoItem.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            customerInfoItem.setVisitYear(cursor.getString(cursor.getColumnIndex(COLUMN_VISITYEAR)));
            customerInfoItem.setVisitMonth(cursor.getString(cursor.getColumnIndex(COLUMN_VISITMONTH)));
            customerInfoItem.setVisitDay(cursor.getString(cursor.getColumnIndex(COLUMN_VISITDAY)));
            customerInfoItem.setCounselor(cursor.getString(cursor.getColumnIndex(COLUMN_COUNSELOR)));
            customerInfoItem.setSingImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_SIGNIMAGEPATH)));

            cursor.close();
            return customerInfoItem;

        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Same search as the two-argument form, but the phone pattern is built from two pieces joined
     * with nothing between them. Each of the three arguments must be non-empty or the method
     * returns null.
     */
    public CustomerInfoItem getCustomerInfo(String name, String firstPhone, String secPhone) {

        if(name.isEmpty() || secPhone.isEmpty() || firstPhone.isEmpty())
            return null;
        String statement = "SELECT * FROM " + _TABLENAME + " WHERE " + COLUMN_NAME + " like ? AND " + COLUMN_PHONE + " like ?";

        // For firstPhone "12" and secPhone "34" the phone pattern is "%1234%", so the pieces must
        // appear joined together in the stored phone.
        Cursor cursor = mDB.rawQuery(statement, new String[]{"%" + name + "%", "%" + firstPhone + secPhone + "%"});
        if (cursor.moveToFirst()) {
            CustomerInfoItem customerInfoItem = new CustomerInfoItem();

            customerInfoItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerInfoItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerInfoItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerInfoItem.setYear(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHYEAR)));
            customerInfoItem.setMonth(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHMONTH)));
            customerInfoItem.setDay(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
            customerInfoItem.setCustomerCheck(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMERCHECK)));
            customerInfoItem.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
            customerInfoItem.setMarry(cursor.getString(cursor.getColumnIndex(COLUMN_MARRY)));
            customerInfoItem.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            customerInfoItem.setEmailURL(cursor.getString(cursor.getColumnIndex(COLUMN_EMAILURL)));
            customerInfoItem.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            customerInfoItem.setVisitYear(cursor.getString(cursor.getColumnIndex(COLUMN_VISITYEAR)));
            customerInfoItem.setVisitMonth(cursor.getString(cursor.getColumnIndex(COLUMN_VISITMONTH)));
            customerInfoItem.setVisitDay(cursor.getString(cursor.getColumnIndex(COLUMN_VISITDAY)));
            customerInfoItem.setCounselor(cursor.getString(cursor.getColumnIndex(COLUMN_COUNSELOR)));
            customerInfoItem.setSingImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_SIGNIMAGEPATH)));

            cursor.close();
            return customerInfoItem;

        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Loads one customer by primary key. A negative id returns null at once; an id with no row
     * also returns null.
     */
    public CustomerInfoItem getCustomerInfo(long id)
    {
        if(id < 0)
            return null;

        // The id is concatenated into the selection; it is a long, so the clause is a plain number
        // comparison.
        Cursor cursor = mDB.query(_TABLENAME, null, _ID + "="+id, null, null, null, null);

        // An empty result closes the cursor and returns null, so callers must check for null.
        if(cursor == null || cursor.getCount() == 0)
        {
            cursor.close();
            return null;
        }
        // Needed because a fresh cursor sits before the first row; reading columns without this
        // move would fail.
        cursor.moveToFirst();

        CustomerInfoItem customerInfoItem = new CustomerInfoItem();

        customerInfoItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
        customerInfoItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        customerInfoItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
        customerInfoItem.setYear(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHYEAR)));
        customerInfoItem.setMonth(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHMONTH)));
        customerInfoItem.setDay(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
        customerInfoItem.setCustomerCheck(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMERCHECK)));
        customerInfoItem.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
        customerInfoItem.setMarry(cursor.getString(cursor.getColumnIndex(COLUMN_MARRY)));
        customerInfoItem.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
        customerInfoItem.setEmailURL(cursor.getString(cursor.getColumnIndex(COLUMN_EMAILURL)));
        customerInfoItem.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
        customerInfoItem.setVisitYear(cursor.getString(cursor.getColumnIndex(COLUMN_VISITYEAR)));
        customerInfoItem.setVisitMonth(cursor.getString(cursor.getColumnIndex(COLUMN_VISITMONTH)));
        customerInfoItem.setVisitDay(cursor.getString(cursor.getColumnIndex(COLUMN_VISITDAY)));
        customerInfoItem.setCounselor(cursor.getString(cursor.getColumnIndex(COLUMN_COUNSELOR)));
        customerInfoItem.setSingImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_SIGNIMAGEPATH)));

        cursor.close();
        return customerInfoItem;
    }

    /**
     * Removes every prescription row for a phone number, first deleting the image and video files
     * named in each row's path columns. Returns true when at least one row was deleted.
     */
    public boolean deleteCustomerPre(String phoneNumber)
    {
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + _TABLENAMEPRE + " WHERE " + COLUMN_PHONE + " = ?", new String[]{String.valueOf(phoneNumber)});

        if(cursor != null && cursor.getCount() != 0)
        {
            // The cursor starts before the first row, so moveToNext visits every matching row,
            // including the first.
            while (cursor.moveToNext()) {

                String imageName = cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH));

                // An empty stored path names no existing file, so exists() is false and nothing is
                // deleted for it.
                if(imageName != null)
                {

                    File imageFile = new File(imageName);

                    if (imageFile.exists())
                        imageFile.delete();
                }
                String videoName = cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH));

                if(imageName != null)
                {

                    File videoFile = new File(videoName);

                    if (videoFile.exists())
                        videoFile.delete();
                }
            }
        }
        cursor.close();
        // Rows are deleted only after the loop, since the file paths are read from those rows and
        // would be gone afterwards.
        return mDB.delete(_TABLENAMEPRE,COLUMN_PHONE + "=?",new String[]{String.valueOf(phoneNumber)})>0;
    }

    /**
     * Deletes one prescription by id, removing its image and video files first. Returns true only
     * when a row with that id existed and was removed.
     */
    public boolean deleteCustomerPre(int id)
    {
        Cursor cursor = mDB.query(_TABLENAMEPRE, null, _ID + "="+id, null, null, null, null);
        if(cursor != null && cursor.getCount() != 0)
        {
            // Only one row can carry a given id, so the first row is the whole result.
            cursor.moveToFirst();
            String imageName = cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH));

            if(imageName != null)
            {

                File imageFile = new File(imageName);

                if (imageFile.exists())
                    imageFile.delete();
            }
            String videoName = cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH));

            if(imageName != null)
            {

                File videoFile = new File(videoName);

                if (videoFile.exists())
                    videoFile.delete();
            }
        }
        cursor.close();
        // The id is quoted as text here; SQLite compares it with the integer column by number, so
        // the same row is matched.
        return mDB.delete(_TABLENAMEPRE,_ID + "='" + id +"'",null)>0;
    }

    /**
     * Deletes every customer row with the given phone. Before that it removes the signature image
     * file named in the first matching row. Prescription rows with the same phone are left in
     * their own table.
     */
    public boolean deleteCustomer(String phonenumber)
    {
        Cursor cursor = mDB.query(_TABLENAME, null, COLUMN_PHONE + "=?", new String[]{String.valueOf(phonenumber)}, null, null, null);
        if(cursor != null && cursor.getCount() != 0)
        {
            // Only this first row's signature file is removed, even though the delete below may
            // remove several rows.
            cursor.moveToFirst();
            String imageName = cursor.getString(cursor.getColumnIndex(COLUMN_SIGNIMAGEPATH));

            if(imageName != null)
            {

                File imageFile = new File(imageName);

                if (imageFile.exists())
                    imageFile.delete();
            }
        }
        cursor.close();
        // Runs even when the lookup found nothing; in that case no rows change and the result is
        // false.
        return mDB.delete(_TABLENAME,COLUMN_PHONE + "=?",new String[]{String.valueOf(phonenumber)})>0;
    }

    /**
     * Loads one prescription by primary key, or returns null for a negative id or an id with no
     * row.
     */
    public CustomerPreItem getCustomerPreItem(int id) {
        if(id < 0)
            return null;
        // The id is quoted and concatenated; an int cannot carry SQL text, so the query keeps its
        // shape.
        String statement = "SELECT * FROM " + _TABLENAMEPRE + " WHERE " + _ID + " = '" + id + "'";

        Cursor cursor = mDB.rawQuery(statement, null);
        if (cursor.moveToFirst()) {

            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));

            // The count of rows the query returned is stored on the item; for an id lookup that
            // count is 1.
            customerPreItem.setmCount(cursor.getCount());
            cursor.close();
            return customerPreItem;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns the first prescription row stored for a phone, or null for a null or empty phone or
     * no match. With no ORDER BY, first means first in the order SQLite returns the rows.
     */
    public CustomerPreItem getCustomerFirstPreItem(String phoneNum)
    {
        if(phoneNum == null || phoneNum.isEmpty())
            return null;
        String statement = "SELECT * FROM " + _TABLENAMEPRE + " WHERE " + COLUMN_PHONE + " = ?";

        Cursor cursor = mDB.rawQuery(statement, new String[]{phoneNum});
        if (cursor.moveToFirst()) {

            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));

            // Here the stored count is how many prescriptions the phone has, so one call gives
            // both the first record and the total.
            customerPreItem.setmCount(cursor.getCount());
            cursor.close();
            return customerPreItem;
        }
        cursor.close();
        return null;
    }

    /**
     * Mirror of the first-row lookup that reads the final row of the same unordered result
     * instead.
     */
    public CustomerPreItem getCustomerLastPreItem(String phoneNum)
    {
        if(phoneNum == null || phoneNum.isEmpty())
            return null;
        String statement = "SELECT * FROM " + _TABLENAMEPRE + " WHERE " + COLUMN_PHONE + " = ?";

        Cursor cursor = mDB.rawQuery(statement, new String[]{phoneNum});
        // moveToLast fails on an empty result, so the null return covers a phone with no
        // prescriptions.
        if (cursor.moveToLast()) {

            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));

            // As in the first-row lookup, the count records how many prescriptions share this
            // phone.
            customerPreItem.setmCount(cursor.getCount());
            cursor.close();
            return customerPreItem;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns every prescription for a phone as an array, possibly empty; a null or empty phone
     * yields an empty array, never null.
     */
    public CustomerPreItem[] getCustomerPreItems(String phoneNumber)
    {
        ArrayList<CustomerPreItem> customerPreInfoArrays = new ArrayList<>();

        // Converting the still-empty list keeps the return type the same as the normal path.
        if(phoneNumber == null || phoneNumber.isEmpty())
            return customerPreInfoArrays.toArray(new CustomerPreItem[0]);
        String statement = "SELECT * FROM " + _TABLENAMEPRE + " WHERE " + COLUMN_PHONE + " = ?";

        Cursor cursor = mDB.rawQuery(statement, new String[]{phoneNumber});
        // moveToNext from the starting position visits each row once, so each row becomes one item
        // in result order. Unlike the single-row lookups, the items here get no count.
        while (cursor.moveToNext()) {

            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));

            customerPreInfoArrays.add(customerPreItem);
        }
        cursor.close();
        return customerPreInfoArrays.toArray(new CustomerPreItem[0]);
    }

    /**
     * Returns the prescriptions for one phone dated on one diagnosis day, as a list that is empty
     * when any date part is null or empty.
     */
    public ArrayList<CustomerPreItem> getCustomerPreItemsFromDate(String phoneNumber, String year, String month, String day)
    {
        ArrayList<CustomerPreItem> customerPreInfoArrays = new ArrayList<>();

        // The phone is not checked here; String.valueOf below turns a null phone into the text
        // "null".
        if(year == null || year.isEmpty() || month == null || month.isEmpty() || day == null || day.isEmpty())
            return customerPreInfoArrays;
        // Date parts are stored as text and compared exactly, so "3" and "03" do not match each
        // other.
        String statement = "SELECT * FROM " + _TABLENAMEPRE + " WHERE " + COLUMN_PHONE + " = ? AND " + COLUMN_DIAGNOSISYEAR + " = ? AND " + COLUMN_DIAGNOSISMONTH + " = ? AND " + COLUMN_DIAGNOSISDAY + " = ?" ;

        Cursor cursor = mDB.rawQuery(statement, new String[]{String.valueOf(phoneNumber), year, month, day});
        while (cursor.moveToNext()) {

            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));

            customerPreInfoArrays.add(customerPreItem);
        }
        cursor.close();
        return customerPreInfoArrays;
    }

    /**
     * Reads every prescription row of every customer into an array, in table order. Each row's
     * photo blobs are loaded too, so the cost grows with the stored image data.
     */
    public CustomerPreItem[] getAllCustomerPreInfo() {
        ArrayList<CustomerPreItem> customerPreInfoArray = new ArrayList<>();

        Cursor cursor = mDB.query(_TABLENAMEPRE, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            CustomerPreItem customerPreItem = new CustomerPreItem();

            customerPreItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerPreItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerPreItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerPreItem.setDiagnosisYear(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISYEAR)));
            customerPreItem.setDiagnosisMonth(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISMONTH)));
            customerPreItem.setDiagnosisDay(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISDAY)));
            customerPreItem.setDiagnosisPart(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISPART)));
            customerPreItem.setDiagnosisContent(cursor.getString(cursor.getColumnIndex(COLUMN_DIAGNOSISCONTENT)));
            customerPreItem.setPrescriptionContent(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTIONCONTENT)));

            customerPreItem.setPrescriptionPhoto1(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO1)));
            customerPreItem.setPrescriptionPhoto2(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO2)));
            customerPreItem.setPrescriptionPhoto3(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO3)));
            customerPreItem.setPrescriptionPhoto4(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO4)));
            customerPreItem.setPrescriptionPhoto5(cursor.getBlob(cursor.getColumnIndex(COLUMN_PRESCRIPTION_PHOTO5)));

            customerPreItem.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_IMAGEPATH)));
            customerPreItem.setVideoPath(cursor.getString(cursor.getColumnIndex(COLUMN_PRESCRIPTION_VIDEOPATH)));
            customerPreInfoArray.add(customerPreItem);
        }
        cursor.close();
        return customerPreInfoArray.toArray(new CustomerPreItem[0]);
    }

    /**
     * Reads every customer row into an array, in table order; an empty table gives an empty array.
     */
    public CustomerInfoItem[] getAllCustomerInfo()
    {
        ArrayList<CustomerInfoItem> customerInfoArray = new ArrayList<>();

        Cursor cursor = mDB.query(_TABLENAME, null, null, null, null, null, null);
        while(cursor.moveToNext())
        {
            CustomerInfoItem customerInfoItem = new CustomerInfoItem();

            customerInfoItem.setID(cursor.getInt(cursor.getColumnIndex(_ID)));
            customerInfoItem.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            customerInfoItem.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            customerInfoItem.setYear(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHYEAR)));
            customerInfoItem.setMonth(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHMONTH)));
            customerInfoItem.setDay(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY)));
            customerInfoItem.setCustomerCheck(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMERCHECK)));
            customerInfoItem.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
            customerInfoItem.setMarry(cursor.getString(cursor.getColumnIndex(COLUMN_MARRY)));
            customerInfoItem.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            customerInfoItem.setEmailURL(cursor.getString(cursor.getColumnIndex(COLUMN_EMAILURL)));
            customerInfoItem.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            customerInfoItem.setVisitYear(cursor.getString(cursor.getColumnIndex(COLUMN_VISITYEAR)));
            customerInfoItem.setVisitMonth(cursor.getString(cursor.getColumnIndex(COLUMN_VISITMONTH)));
            customerInfoItem.setVisitDay(cursor.getString(cursor.getColumnIndex(COLUMN_VISITDAY)));
            customerInfoItem.setCounselor(cursor.getString(cursor.getColumnIndex(COLUMN_COUNSELOR)));
            customerInfoItem.setSingImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_SIGNIMAGEPATH)));

            customerInfoArray.add(customerInfoItem);
        }
        cursor.close();
        return customerInfoArray.toArray(new CustomerInfoItem[0]);
    }

    /**
     * Column names shared by both tables' SQL and every mapping method; the name and phone columns
     * exist in both tables, which is how prescriptions link to customers.
     */
    private static final String COLUMN_NAME = "customername";
    private static final String COLUMN_PHONE = "phonenumber";
    private static final String COLUMN_BIRTHYEAR = "birthday_year";
    private static final String COLUMN_BIRTHMONTH = "birthday_month";
    private static final String COLUMN_BIRTHDAY = "birthday_day";
    private static final String COLUMN_CUSTOMERCHECK = "customercheck";
    private static final String COLUMN_SEX = "sex";
    private static final String COLUMN_MARRY = "marry";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_EMAILURL = "sp_email";
    private static final String COLUMN_ADDRESS = "customeraddress";
    private static final String COLUMN_VISITYEAR = "visit_year";
    private static final String COLUMN_VISITMONTH = "visit_month";
    private static final String COLUMN_VISITDAY = "visit_day";
    private static final String COLUMN_COUNSELOR = "counselor";
    private static final String COLUMN_SIGNIMAGEPATH = "sign_image_path";

    /**
     * Diagnosis date parts are held as separate text columns; the date query matches all three
     * against strings.
     */
    private static final String COLUMN_DIAGNOSISYEAR = "diagnosis_year";
    private static final String COLUMN_DIAGNOSISMONTH = "diagnosis_month";
    private static final String COLUMN_DIAGNOSISDAY = "diagnosis_day";
    private static final String COLUMN_DIAGNOSISPART = "diagnosis_part";
    private static final String COLUMN_DIAGNOSISCONTENT = "diagnosis_content";
    private static final String COLUMN_PRESCRIPTIONCONTENT = "prescription_content";


    /**
     * Five photo columns and two path columns; the path columns are the ones read back when a
     * prescription is deleted so its files can be removed.
     */
    private static final String COLUMN_PRESCRIPTION_PHOTO1 = "prescription_photo1";
    private static final String COLUMN_PRESCRIPTION_PHOTO2 = "prescription_photo2";
    private static final String COLUMN_PRESCRIPTION_PHOTO3 = "prescription_photo3";
    private static final String COLUMN_PRESCRIPTION_PHOTO4 = "prescription_photo4";
    private static final String COLUMN_PRESCRIPTION_PHOTO5 = "prescription_photo5";
    private static final String COLUMN_PRESCRIPTION_IMAGEPATH = "prescription_imagepath";
    private static final String COLUMN_PRESCRIPTION_VIDEOPATH = "prescription_videopath";

    /**
     * Every column is declared not null, so each insert and update must supply a non-null value
     * for all of them.
     */
    private static final String _CREATE =
        "create table address(" +
                _ID + " integer primary key autoincrement, " +
                COLUMN_NAME + " text not null , " +
                COLUMN_PHONE + " text not null , " +
                COLUMN_BIRTHYEAR + " text not null , " +
                COLUMN_BIRTHMONTH + " text not null , " +
                COLUMN_BIRTHDAY + " text not null , " +
                COLUMN_CUSTOMERCHECK + " text not null , " +
                COLUMN_SEX + "  text not null , " +
                COLUMN_MARRY + " text not null , " +
                COLUMN_EMAIL + " text not null , " +
                COLUMN_EMAILURL + " text not null , " +
                COLUMN_ADDRESS + " text not null , " +
                COLUMN_VISITYEAR + " text not null , " +
                COLUMN_VISITMONTH + " text not null , " +
                COLUMN_VISITDAY + " text not null , " +
                COLUMN_COUNSELOR + " text not null , " +
                COLUMN_SIGNIMAGEPATH + " text not null );";

    /**
     * Used only by onCreate; a database upgraded from version 3 instead gets the video path column
     * from onUpgrade.
     */
    private static final String _CREATE_PRE =
        "create table preaddress(" +
                _ID + " integer primary key autoincrement, " +
                COLUMN_NAME + " text not null , " +
                COLUMN_DIAGNOSISYEAR + " text not null , " +
                COLUMN_DIAGNOSISMONTH + " text not null , " +
                COLUMN_DIAGNOSISDAY + " text not null , " +
                COLUMN_DIAGNOSISPART + " text not null , " +
                COLUMN_DIAGNOSISCONTENT + " text not null , " +
                COLUMN_PRESCRIPTIONCONTENT + " text not null , " +
                COLUMN_PHONE + " text not null , " +
                COLUMN_PRESCRIPTION_PHOTO1 + " text not null , " +
                COLUMN_PRESCRIPTION_PHOTO2 + " blob not null , " +
                COLUMN_PRESCRIPTION_PHOTO3 + " blob not null , " +
                COLUMN_PRESCRIPTION_PHOTO4 + " blob not null , " +
                COLUMN_PRESCRIPTION_PHOTO5 + " blob not null , " +
                COLUMN_PRESCRIPTION_IMAGEPATH + " blob not null , " +
                COLUMN_PRESCRIPTION_VIDEOPATH + " text not null);";

    /**
     * Inner open-helper that creates or migrates the schema the first time the outer constructor
     * opens the database.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept so onCreate can find the sample folder.
         */
        Context mContext = null;

        /**
         * Forwards the name, factory and version unchanged; the outer class passes a null factory,
         * so the default cursor type is used.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int dbVersion) {
            super(context, name, factory, dbVersion);
            mContext = context;
        }

        /**
         * Runs only when the database file does not exist yet. It creates the customer table, then
         * the prescription table, then the folder for samples.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Log.d(TAG, "DatabaseHelper::onCreate");
            sqLiteDatabase.execSQL(_CREATE);
            sqLiteDatabase.execSQL(_CREATE_PRE);
            // The folder is created here, alongside the tables, so it exists once the database
            // does; mkdirs also creates any missing parent folders.
            String baseDirSampleImg = Common.getSampleDir(mContext);
            File sampleFile = new File(baseDirSampleImg + File.separator + "SCALP");
            if(!sampleFile.exists())
                sampleFile.mkdirs();
        }

        /**
         * Called when the stored version is lower than DATABASE_VERSION. Only a stored version of
         * 3 changes the schema; any other older version is upgraded to version 4 with its tables
         * left unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
            Log.d(TAG, "DatabaseHelper::onUpgrade");

            // Version 3 databases lack the video path column
            if(oldVer == 3)
            {
                sqLiteDatabase.beginTransaction();
                // SQLite will not add a not-null column without a default; the empty-string
                // default fills the new column for rows already stored.
                String add_column = "ALTER TABLE " + _TABLENAMEPRE
                        + " ADD COLUMN " + COLUMN_PRESCRIPTION_VIDEOPATH + " text not null DEFAULT ''";

                sqLiteDatabase.execSQL(add_column);
                // Marking the transaction successful before endTransaction makes the column
                // addition commit; without it, endTransaction would roll it back.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
            }
        }
    }
}
