/*
 * Wraps a document URI behind a delete, exists and getUri contract, with static factories that
 * pick the concrete class by API level; each instance keeps the parent it was built with.
 */
package com.dravelor.recorder.documentfile;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    private final DocumentFile mParent;

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract Uri getUri();

    DocumentFile(DocumentFile parent) {
        this.mParent = parent;
    }

    /**
     * Returns null below API 19, so callers must check; the single document gets no parent.
     */
    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        if (Build.VERSION.SDK_INT >= 19) {
            return new RawDocumentFile(null, context, singleUri);
        }
        return null;
    }

    /**
     * Converts the tree URI into its root document's URI before wrapping it; null below API 21.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
        }
        return null;
    }

    public DocumentFile getParentFile() {
        return this.mParent;
    }
}
