package org.greenrobot.greendao.c;

import android.database.Cursor;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * A repeatable query returning entity objects.
 *
 * @param <T> Result type, e.g. the entity
 */
public class e<T> extends c<T> {

    /**
     * Internally used to create new query instances without limit or offset.
     */
    public static <T2> e<T2> a(AbstractDao<T2, ?> dao, String sql, Object[] initialValues) {
        // -1 marks that the query has no limit or offset parameter.
        return a(dao, sql, initialValues, -1, -1);
    }

    /**
     * Internally used to create new query instances.
     */
    static <T2> e<T2> a(AbstractDao<T2, ?> dao, String sql, Object[] initialValues, int limitPosition,
                        int offsetPosition) {
        a<T2> queryData = new a<T2>(dao, sql, a(initialValues), limitPosition,
                offsetPosition);
        return queryData.a();
    }

    /**
     * Internal data container that is shared inside query instances.
     */
    private static final class a<T2> extends b {
        private final int e;
        private final int f;

        a(AbstractDao<T2, ?> dao, String sql, String[] initialValues, int limitPosition, int offsetPosition) {
            super(dao, sql, initialValues);
            e = limitPosition;
            f = offsetPosition;
        }

        @Override
        protected org.greenrobot.greendao.c.a b() {
            return d();
        }

        protected e<T2> d() {
            // The parameter array is cloned, so each query instance can change its values without
            // affecting others made from the same data.
            return new e<T2>(this, b, a, c.clone(), e, f);
        }

    }

    private final a<T> h;

    private e(a<T> queryData, AbstractDao<T, ?> dao, String sql, String[] initialValues, int limitPosition,
              int offsetPosition) {
        super(dao, sql, initialValues, limitPosition, offsetPosition);
        h = queryData;
    }

    /** Gets an instance of this query from the shared query data. */
    public e<T> b() {
        // Delegates to the shared query data instead of building a new query.
        return h.a(this);
    }

    /** Runs the query and returns the result as a list containing entity objects. */
    public List<T> c() {
        a();
        // Runs with this instance's own current parameter values.
        Cursor cursor = a.getDatabase().a(c, d);
        return b.a(cursor);
    }

    /** Runs the query and returns a single entity. */
    public T d() {
        a();
        Cursor cursor = a.getDatabase().a(c, d);
        return b.b(cursor);
    }


}
