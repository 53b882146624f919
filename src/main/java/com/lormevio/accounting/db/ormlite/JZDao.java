/*
 * Extends OrmLite's BaseDaoImpl with fastQuery, which starts a new JZFastQuery on this DAO;
 * DBHelper.getRawDao creates and caches one per class.
 */
package com.lormevio.accounting.db.ormlite;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * A DAO that also builds fast queries: prepared once, then run again with new arguments.
 */
public class JZDao<T, ID> extends BaseDaoImpl<T, ID> {

    public JZDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public JZFastQuery<T> fastQuery() {
        return new JZFastQuery<>(this);
    }
}
