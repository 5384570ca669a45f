/*
 * Answers contact queries from a static list of rows that tests fill with add. query ignores the
 * URI, selection, arguments and sort order, and builds a MatrixCursor whose columns are exactly
 * the requested projection, filled per row by column name. The write methods change nothing:
 * insert returns null, and delete and update report zero rows.
 */
package com.dorvolio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts: each row answers the columns asked for by name (number, name, contact
 * id), in the order added; other columns are null.
 */
public class PhoneBook extends ContentProvider {
    /**
     * Each row holds the number, the name and the contact id in that order, which the index
     * lookups in query rely on.
     */
    static final List<Object[]> rows = new ArrayList<>();

    static void add(String number, String name, int contactId) {
        rows.add(new Object[]{number, name, contactId});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // For example, a projection of DISPLAY_NAME then NUMBER on a row added as
                // add("100", "A", 7) gives the values ("A", "100").
                values[i] = Phone.NUMBER.equals(projection[i]) ? row[0]
                        : Phone.DISPLAY_NAME.equals(projection[i]) ? row[1]
                        : Phone.CONTACT_ID.equals(projection[i]) ? row[2] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
