/*
 * Document wrapper for a tree's root document built by fromTreeUri; delete and exists work as for
 * single documents.
 */
package com.dravelor.recorder.documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class TreeDocumentFile extends DocumentFile {
    private Context mContext;
    private Uri mUri;

    TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.mContext = context;
        this.mUri = uri;
    }

    @Override
    public Uri getUri() {
        return this.mUri;
    }

    @Override
    public boolean delete() {
        // Any exception from the provider is reported as false, so callers cannot tell a refused
        // delete from an error.
        try {
            return DocumentsContract.deleteDocument(this.mContext.getContentResolver(), this.mUri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        return DocumentUtils.exists(this.mContext, this.mUri);
    }
}
