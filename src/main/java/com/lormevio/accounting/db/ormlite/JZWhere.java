/*
 * Wraps an OrmLite Where so eq can take ARG instead of a value and register a SelectArg on the
 * owning query; build then prepares that query.
 */
package com.lormevio.accounting.db.ormlite;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * The where clause of a JZFastQuery; ARG stands for a value that bindArgs gives later.
 */
public class JZWhere<T> {
    /**
     * Compared by identity, so only this exact object marks a placeholder and no ordinary value
     * ever does.
     */
    public static final Object ARG = new Object();

    private final JZFastQuery<T> query;
    private final Where<T, ?> where;

    JZWhere(JZFastQuery<T> query, Where<T, ?> where) {
        this.query = query;
        this.where = where;
    }

    public JZWhere<T> eq(String column, Object value) throws SQLException {
        // A new SelectArg replaces ARG and is appended to query.args, so the order of eq calls
        // sets the order in which bindArgs fills values.
        if (value == ARG) {
            SelectArg arg = new SelectArg();
            query.args.add(arg);
            value = arg;
        }
        where.eq(column, value);
        return this;
    }

    public JZWhere<T> and(int count) {
        where.and(count);
        return this;
    }

    public JZFastQuery<T> build() throws SQLException {
        return query.prepare();
    }
}
