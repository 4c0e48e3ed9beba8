/*
 * Adds execution to ProgramWrapper for a compiled SQLiteStatement: binding and closing come from
 * the base class, and the platform statement is also kept here under its concrete type.
 */
package com.dravelor.recorder.sqlite;

import android.database.sqlite.SQLiteStatement;

import com.dravelor.recorder.database.Statement;

class SqliteStatement extends ProgramWrapper implements Statement {
    private final SQLiteStatement statement;

    SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override // com.dravelor.recorder.database.Statement
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    @Override // com.dravelor.recorder.database.Statement
    public long executeInsert() {
        // Returns the new row ID, or -1 if the insert failed, as the platform method does.
        return this.statement.executeInsert();
    }
}
