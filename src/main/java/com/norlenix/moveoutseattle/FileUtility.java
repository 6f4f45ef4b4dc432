/*
 * Turns a content URI into a file-system path by reading the MediaStore DATA column. The public
 * entry point picks one of two lookups by API level and URI kind: one queries the given URI's own
 * row, the other finds the document's row in the external images table. Both open a cursor, read
 * at most the first row, and close the cursor before returning.
 */
package com.norlenix.moveoutseattle;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtility
{
    /**
     * Picks a lookup by API level. From API 23 on, a document URI is looked up by its document ID
     * and any other content URI by its own row.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return DocumentsContract.isDocumentUri(context, contentUri)
                    ? FileUtility.getPathForV19AndUp(context, contentUri)
                    : FileUtility.getPathForPreV19(context, contentUri);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return FileUtility.getPathForV19AndUp(context, contentUri);
        }
        else
        {
            return FileUtility.getPathForPreV19(context, contentUri);
        }
    }

    /**
     * Queries the URI itself for the DATA column and returns the first row's value, or null when
     * the cursor has no rows.
     */
    public static String getPathForPreV19(Context context, Uri contentUri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String res = null;

        if (cursor.moveToFirst())
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }


        cursor.close();
        return res;
    }

    public static String getPathForV19AndUp(Context context, Uri contentUri)
    {
        // The document ID's part after the first colon is used as the row ID; for example
        // "image:42" yields "42".
        String wholeID = DocumentsContract.getDocumentId(contentUri);

        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // Looks the ID up in the external images table only, so only image documents can match.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // No matching row returns an empty string here, while getPathForPreV19 returns null in
        // that case.
        String filePath = "";
        if (cursor.moveToFirst())
        {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();
        return filePath;
    }

}
