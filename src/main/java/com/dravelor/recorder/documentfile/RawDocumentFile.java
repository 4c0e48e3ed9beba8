/*
 * Document wrapper for a single URI; deletion goes through DocumentsContract and existence through
 * the shared resolver query.
 */
package com.dravelor.recorder.documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class RawDocumentFile extends DocumentFile {
    private Context mContext;
    private Uri mUri;

    RawDocumentFile(DocumentFile parent, Context context, Uri uri) {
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
