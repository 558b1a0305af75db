/*
 * proxy builds any interface from name and answer pairs. DOC and PART are entities, DOC with a
 * String attribute NAME and a byte[] attribute ICON, and rec builds entity records with a given id
 * and NAME value. The fixtures d1, d2, d3 of DOC and p1 of PART are fields, so JUnit builds them
 * anew for each test.
 */
package com.jalvono.er.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.er.Entity;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordComparator;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationRecord;
import com.jalvono.er.RepositoryClass;
import com.jalvono.er.RepositoryException;
import com.jalvono.er.query.DefaultQuerySelection;
import com.jalvono.er.query.EntityQuerySelection;
import com.jalvono.er.query.RelationQuerySelection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The record collections, filters, comparator and helper, on records without a server. */
class RecordModelTest {

    /** A proxy answering each method by name, or by name and String argument ("getValue:NAME"). */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object... answers) {
        Map<String, Object> m = new HashMap<>();
        // answers must come as key, value pairs, since i steps by two and reads i + 1.
        for (int i = 0; i < answers.length; i += 2) {
            m.put((String) answers[i], answers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, meth, args) -> {
            switch (meth.getName()) {
            // equals, hashCode and toString answer with identity and the getId answer, so proxies
            // can be kept in hash sets and maps.
            case "equals": return p == args[0];
            case "hashCode": return System.identityHashCode(p);
            case "toString": return "proxy " + m.get("getId");
            }
            // A one-argument call first looks up name:argument, e.g. getValue:NAME, then the plain
            // name; an unanswered boolean method returns false because a null return cannot be
            // unboxed to the primitive, and other unanswered methods return null.
            String key = meth.getName() + (args != null && args.length == 1 ? ":" + args[0] : "");
            Object v = m.containsKey(key) ? m.get(key) : m.get(meth.getName());
            return v == null && meth.getReturnType() == boolean.class ? Boolean.FALSE : v;
        });
    }

    /**
     * NAME holds String values and can be sorted on; ICON holds byte[], which RecordComparator
     * rejects.
     */
    static final MetaAttribute NAME = proxy(MetaAttribute.class, "getClassForType", String.class);
    static final MetaAttribute ICON = proxy(MetaAttribute.class, "getClassForType", byte[].class);
    static final Entity DOC = proxy(Entity.class, "getName", "DOC", "getTableName", "T_DOC",
                                    "getAttribute:NAME", NAME, "getAttribute:ICON", ICON);
    static final Entity PART = proxy(Entity.class, "getName", "PART", "getTableName", "T_PART");

    static Record rec(RepositoryClass clazz, String id, String name) {
        // getRepositoryClass and getEntity both return clazz, and the id also serves as signature.
        return proxy(EntityRecord.class, "getRepositoryClass", clazz, "getEntity", clazz, "getId", id,
                     "getIdAttributeName", "C_ID", "getValue:NAME", name, "getSignature", id);
    }

    /**
     * d2 has no NAME value, which the comparator sorts first.
     */
    final Record d1 = rec(DOC, "1", "b"), d2 = rec(DOC, "2", null), d3 = rec(DOC, "3", "a");
    final Record p1 = rec(PART, "4", "c");

    static List<String> ids(RecordIterator it) {
        List<String> ids = new ArrayList<>();
        while (it.hasNext()) {
            ids.add(it.next().getId());
        }
        return ids;
    }

    @Test
    void collectionsSkipNullsKeepTheirSelectionAndConvert() {
        DefaultQuerySelection sel = new DefaultQuerySelection("C_ID", "1");
        for (RecordCollection c : List.<RecordCollection>of(new RecordVector(), new RecordArray(),
                                                             new RecordHashSet())) {
            // Every collection type drops nulls: adding d1 and null reports a change, adding only
            // null reports none, and the size stays 1.
            assertTrue(c.addAll(new Record[] {d1, null}), c.getClass().getName());
            assertFalse(c.addAll(new Record[] {null}));
            assertEquals(1, c.size());
            assertSame(c.getClass(), c.newInstance().getClass());
            assertTrue(c.newInstance().isEmpty());
            c.setQuerySelection(sel);
        }
        RecordArray array = new RecordArray(new Record[] {d1, d2, p1});
        array.setQuerySelection(sel);
        // convert copies a RecordArray into an equal RecordVector that keeps the same selection
        // object, but returns a RecordVector argument itself.
        RecordVector copy = RecordVector.convert(array);
        assertEquals(array, copy);
        assertSame(sel, copy.getQuerySelection());
        assertSame(copy, RecordVector.convert(copy));
        assertTrue(RecordArray.convert(null).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new RecordTreeSet().addAll(List.of(d1)));
    }

    @Test
    void mapsFindRecordsByKeyOrValue() {
        // RecordHashMap.contains finds a record among the values; WeakRecordHashMap finds d2 by
        // its id 2 until removeRecord returns it and drops it.
        RecordHashMap<String> map = new RecordHashMap<>();
        map.putRecord("k", d1);
        assertTrue(map.contains(d1));
        assertFalse(map.contains(d2));
        WeakRecordHashMap weak = new WeakRecordHashMap();
        weak.putRecord(d2);
        assertSame(d2, weak.getRecord("2"));
        assertTrue(weak.contains(d2));
        assertSame(d2, weak.removeRecord(d2));
        assertNull(weak.getRecord("2"));
    }

    @Test
    void filtersSelectByClassNameTableAndParent() {
        // The filtered result keeps the source order, its class RecordVector and its query
        // selection; RepositoryClassNameFilter matches a separate proxy that only shares the name
        // DOC, and the array form skips nulls.
        RecordList all = new RecordVector(new Record[] {d1, p1, d2});
        all.setQuerySelection(new DefaultQuerySelection("C_ID", "1"));
        RecordCollection docs = new RepositoryClassFilter(DOC).filter(all);
        assertEquals(List.of("1", "2"), ids(docs.records()));
        assertSame(all.getQuerySelection(), docs.getQuerySelection());
        assertInstanceOf(RecordVector.class, docs);
        assertEquals(List.of("4"), ids(all.records(new TableNameFilter("T_PART"))));
        assertEquals(List.of("1", "2"), ids(all.records(new RepositoryClassNameFilter(
            proxy(Entity.class, "getName", "DOC")))));
        assertArrayEquals(new Record[] {p1}, new RepositoryClassFilter(PART).filter(new Record[] {null, d1, p1}));

        Relation rel = proxy(Relation.class, "getName", "DOC-PART");
        Record r1 = proxy(RelationRecord.class, "getRepositoryClass", rel, "getParent", d1);
        Record r2 = proxy(RelationRecord.class, "getRepositoryClass", rel, "getParent", d2);
        // Only r2 is kept: r1 has parent d1, and d2 is not a record of rel.
        assertEquals(List.of(r2), new RecordArray(new RelationFilter(rel, (EntityRecord) d2)
                                                  .filter(new RecordArray(new Record[] {r1, r2, d2}))));
    }

    @Test
    void comparatorSortsByAttributeWithNullsFirst() {
        RecordVector list = new RecordVector(new Record[] {d1, d2, d3});
        // Sorting by NAME puts d2's null first, then a of d3 before b of d1.
        Collections.sort(list, new RecordComparator(DOC, "NAME"));
        assertEquals(List.of("2", "3", "1"), ids(list.records()));
        // The constructor checks the attribute: an unknown name and the byte[] ICON both throw
        // RepositoryException, while comparing with p1 of PART throws ClassCastException.
        assertThrows(RepositoryException.class, () -> new RecordComparator(DOC, "NONE"));
        assertThrows(RepositoryException.class, () -> new RecordComparator(DOC, "ICON"));
        assertThrows(ClassCastException.class, () -> new RecordComparator(DOC, "NAME").compare(d1, p1));
    }

    @Test
    void helperChecksHomogeneityAndSelectsBoundRecords() {
        // Records of a single repository class are homogeneous, DOC mixed with PART is not, and an
        // empty collection counts as homogeneous.
        assertTrue(RecordCollectionHelper.isHomogeneous(new RecordArray(new Record[] {d1, d2})));
        assertFalse(RecordCollectionHelper.isHomogeneous(new RecordArray(new Record[] {d1, p1})));
        assertTrue(RecordCollectionHelper.isHomogeneous(new RecordArray()));

        // For an entity record the helper builds an EntityQuerySelection on its entity with the id
        // attribute and id as the only term, names [C_ID] and values [1] for d1; a record
        // reporting isLocal gets null.
        EntityQuerySelection sel = (EntityQuerySelection) RecordCollectionHelper.createQuerySelection(d1);
        assertSame(DOC, sel.getEntity());
        assertEquals("[C_ID]", sel.getNames().toString());
        assertEquals("[1]", sel.getValues().toString());
        assertNull(RecordCollectionHelper.createQuerySelection(
            proxy(EntityRecord.class, "isLocal", true)));
        Relation rel = proxy(Relation.class, "getName", "DOC-PART");
        RelationRecord r = proxy(RelationRecord.class, "getRelation", rel, "getParent", d1,
                                 "getIdAttributeName", "C_ID", "getId", "9");
        // A relation record instead yields a RelationQuerySelection over its relation and its
        // parent.
        RelationQuerySelection rsel = (RelationQuerySelection) RecordCollectionHelper.createQuerySelection((Record) r);
        assertSame(d1, rsel.getParent());
        assertSame(rel, rsel.getRelation());
        // a collection of one record carries the selection of its record
        assertEquals("[3]", ((DefaultQuerySelection) new RecordArray(d3).getQuerySelection()).getValues().toString());
    }
}
