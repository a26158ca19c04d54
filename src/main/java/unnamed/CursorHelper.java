/*
 * Reads the current row's id; a cursor with no _id column makes getColumnIndexOrThrow throw.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public class CursorHelper {

    /**
     * The current row's _ID as a string.
     */
    public static String getIdString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
