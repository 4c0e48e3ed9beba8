/*
 * Adapts an Android SQLiteProgram to the Binder2 interface by passing each bind call and close
 * unchanged to the wrapped program. Indices are not adjusted, so they follow SQLite's rule that
 * the first parameter is 1.
 */
package com.dravelor.recorder.sqlite;

import android.database.sqlite.SQLiteProgram;

import com.dravelor.recorder.database.Binder2;

class ProgramWrapper implements Binder2 {
    private final SQLiteProgram program;

    ProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void bindString(int index, String value) {
        this.program.bindString(index, value);
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override // com.dravelor.recorder.database.Binder2
    public void close() {
        // Closing releases the wrapped program; the wrapper holds no other resource of its own.
        this.program.close();
    }
}
