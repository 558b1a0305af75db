/*
 * Checks how DefaultQuerySelection validates its name, operator and value arrays and prints its
 * terms, and how DefaultQuerySelection.convert and QuerySelectionConverter.convertToDefault treat
 * other kinds of QuerySelection.
 */
package com.jalvono.er.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.er.QueryException;
import com.jalvono.er.QuerySelection;
import com.jalvono.share.util.StringArray;

import org.junit.jupiter.api.Test;

class QuerySelectionTest {

    @Test
    void defaultSelectionChecksItsArgumentsAndPrintsItsTerms() {
        // Name and value both null give an empty selection; only one of them null, or name and
        // value arrays of different lengths, throw IllegalArgumentException.
        assertTrue(new DefaultQuerySelection((String) null, null).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new DefaultQuerySelection("A", null));
        assertThrows(IllegalArgumentException.class, () -> new DefaultQuerySelection(null, "1"));
        assertThrows(IllegalArgumentException.class, () -> new DefaultQuerySelection(
            new StringArray(new String[] {"A", "B"}), new StringArray("1")));
        // An operator list whose length does not match the single name is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> new DefaultQuerySelection(
            new StringArray("A"), new OperatorList(Operator.EQ, 2), new StringArray("1")));

        StringArray names = new StringArray(new String[] {"A", "B"});
        DefaultQuerySelection sel = new DefaultQuerySelection(names,
            new OperatorList(new Operator[] {Operator.GE, Operator.CONTAINS}), new StringArray(new String[] {"1", "x"}));
        // sel still has 2 terms after names grows to three, so later changes to the passed array
        // do not reach it.
        names.add("C");
        assertEquals(2, sel.size());
        assertEquals("DefaultQuerySelection [name='A' operator='>=' value='1' , "
                     + "name='B' operator='contains' value='x' ,  ]", sel.toString());
        // Without an operator list every term gets EQ, here the third of three.
        assertEquals(Operator.EQ, new DefaultQuerySelection(names, new StringArray(new String[] {"1", "2", "3"}))
                     .getOperators().getOperator(2));
        // A null repository class makes the selection empty despite its name and value.
        assertTrue(new RepositoryClassQuerySelection(null, "A", "1").isEmpty());
    }

    @Test
    void converterTakesDefaultSelectionsOnly() {
        DefaultQuerySelection sel = new DefaultQuerySelection("A", "1");
        // convert returns a DefaultQuerySelection unchanged and turns null into an empty one.
        assertSame(sel, DefaultQuerySelection.convert(sel));
        assertTrue(DefaultQuerySelection.convert(null).isEmpty());
        QuerySelectionString stmt = new QuerySelectionString("A = 1");
        assertEquals("A = 1", stmt.getStatement());
        assertFalse(stmt.isEmpty());
        assertTrue(new QuerySelectionString(null).isEmpty());
        // A statement string cannot be converted, nor can any other QuerySelection such as the
        // lambda below; both throw QueryException.
        assertThrows(QueryException.class, () -> QuerySelectionConverter.convertToDefault(stmt));
        QuerySelection other = () -> false;
        assertThrows(QueryException.class, () -> QuerySelectionConverter.convertToDefault(other));
    }}
