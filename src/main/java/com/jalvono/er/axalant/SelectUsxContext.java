/*
 * User-exit context of type SELECT that carries either one record or a record list. The
 * constructors without a parent pass null for it.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.RecordList;

public class SelectUsxContext extends NoselectUsxContext {

    protected SelectUsxContext() {
	super();
    }

    public SelectUsxContext(final AxalantClass clazz, final MetaMask mask, 
	final Record record) {
	this(clazz, mask, null, record);
    }

    public SelectUsxContext(final AxalantClass clazz, final MetaMask mask, 
	final AxalantEntityRecord parent, final Record record) {
	super(clazz, mask, parent);
	// Overrides the NOSELECT type that the superclass constructor set.
	setType(UsxCallableTypeEnum.SELECT);
	setRecords(record);
    }

    public SelectUsxContext(final AxalantClass clazz, final MetaMask mask, 
	final RecordList c) {
	this(clazz, mask, null, c);
    }

    public SelectUsxContext(final AxalantClass clazz, final MetaMask mask, 
	final AxalantEntityRecord parent, final RecordList c) {
	super(clazz, mask, parent);
	setType(UsxCallableTypeEnum.SELECT);
	setRecords(c);
    }
}
