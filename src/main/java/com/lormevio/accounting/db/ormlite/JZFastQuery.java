/*
 * Build a query with selectColumns and where(), fix it with JZWhere.build, then run it as often as
 * needed with bindArgs followed by queryForFirst. The order matters: prepared stays null until
 * build runs, and args only gets its entries from the eq calls made before that.
 */
package com.lormevio.accounting.db.ormlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A query prepared once; each JZWhere.ARG placeholder takes, in order, the values given to
 * bindArgs.
 */
public class JZFastQuery<T> {
    private final Dao<T, ?> dao;
    private final QueryBuilder<T, ?> builder;
    /**
     * Filled by JZWhere.eq, one SelectArg per ARG, in the order the eq calls were made.
     */
    final List<SelectArg> args = new ArrayList<>();
    private PreparedQuery<T> prepared;

    JZFastQuery(Dao<T, ?> dao) {
        this.dao = dao;
        this.builder = dao.queryBuilder();
    }

    public JZFastQuery<T> selectColumns(String... columns) {
        builder.selectColumns(columns);
        return this;
    }

    public JZWhere<T> where() {
        return new JZWhere<>(this, builder.where());
    }

    JZFastQuery<T> prepare() throws SQLException {
        prepared = builder.prepare();
        return this;
    }

    public JZFastQuery<T> bindArgs(Object... values) {
        // Values are matched by position: bindArgs(a, b) sets the first two ARGs. More values than
        // ARGs throws IndexOutOfBoundsException, and with fewer the rest keep their previous
        // values.
        for (int i = 0; i < values.length; i++) {
            args.get(i).setValue(values[i]);
        }
        return this;
    }

    public T queryForFirst() throws SQLException {
        // Runs the one prepared statement again; its SelectArg objects are the ones in args, so
        // values set by bindArgs apply without preparing again.
        return dao.queryForFirst(prepared);
    }
}
