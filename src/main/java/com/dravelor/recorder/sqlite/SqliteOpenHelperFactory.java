/*
 * Builds a new SqliteDatabaseOpener from the context, name and callback carried in the config, one
 * per call.
 */
package com.dravelor.recorder.sqlite;

import com.dravelor.recorder.database.OpenHelper;

public final class SqliteOpenHelperFactory implements OpenHelper.OpenHelperFactory {
    @Override // com.dravelor.recorder.database.OpenHelper.OpenHelperFactory
    public OpenHelper open(OpenHelper.OpenHelperConfig config) {
        return new SqliteDatabaseOpener(config.context, config.name, config.callback);
    }
}
