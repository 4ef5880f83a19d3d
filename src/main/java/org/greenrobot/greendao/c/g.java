package org.greenrobot.greendao.c;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;

/**
 * Collects where conditions and appends them to an SQL statement.
 */
class g<T> {

    private final AbstractDao<T, ?> a;
    private final String c;
    private final List<h> b;

    g(AbstractDao<T, ?> dao, String tablePrefix) {
        a = dao;
        c = tablePrefix;
        b = new ArrayList<h>();
    }

    /** Checks and adds the given conditions. */
    void a(h cond, h... condMore) {
        // Each condition is checked just before it is added. A failing one throws, leaving the
        // earlier ones already in the list.
        a(cond);
        b.add(cond);

        for (h whereCondition : condMore) {
            a(whereCondition);
            b.add(whereCondition);
        }
    }

    /** Checks the property of a property condition. */
    void a(h whereCondition) {
        // Only property conditions are checked; other condition types are accepted as they are.
        if (whereCondition instanceof h.b) {
            a(((h.b) whereCondition).d_3);
        }
    }

    /** Throws if the property does not belong to the dao. */
    void a(Property property) {
        // Without a dao no property check is done.
        if (a != null) {
            Property[] properties = a.getProperties();
            boolean found = false;
            for (Property property2 : properties) {
                // Compared by identity, so the property must be the exact instance from
                // getProperties().
                if (property == property2) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new DaoException("Property '" + property.c + "' is not part of " + a);
            }
        }
    }

    /** Appends all conditions joined by AND and collects their values. */
    void a(StringBuilder builder, String tablePrefixOrNull, List<Object> values) {
        ListIterator<h> iter = b.listIterator();
        while (iter.hasNext()) {
            // AND precedes every condition but the first, e.g. three conditions give "A AND B AND
            // C".
            if (iter.hasPrevious()) {
                builder.append(" AND ");
            }
            h condition = iter.next();
            condition.a(builder, tablePrefixOrNull);
            // Values are collected in the same order as their placeholders are appended.
            condition.a(values);
        }
    }

    /**
     * True when no conditions have been added.
     */
    boolean a() {
        return b.isEmpty();
    }

}
