/*
 * Decides whether a document URI resolves by querying the content resolver for one column, closing
 * the cursor in every case.
 */
package com.dravelor.recorder.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

class DocumentUtils {

    public static boolean exists(Context context, Uri self) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(self, new String[]{"document_id"}, null, null, null);
            // Any failure, a null cursor from the query included, ends in the catch, is logged and
            // is reported as false.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Close errors are ignored except runtime exceptions, which propagate out of the finally
     * block.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
            }
        }
    }
}
