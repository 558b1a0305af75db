/*
 * User-exit context of type NOSELECT that binds a class, a mask (the class's own mask when null)
 * and an optional parent record.
 */
package com.jalvono.er.axalant;

public class NoselectUsxContext extends DefaultUsxContext {

    protected NoselectUsxContext() {
	super();
    }

    public NoselectUsxContext(final AxalantClass oClass, final MetaMask mask) {
	this(oClass, mask, null);
    }

    public NoselectUsxContext(final AxalantClass oClass, final MetaMask mask, 
	final AxalantEntityRecord parent) {
	super(oClass.getAxalantRepository());
	setAxalantClass(oClass);
	setMetaMask(mask == null ? oClass.getMetaMask() : mask);
	setParent(parent);
	setType(UsxCallableTypeEnum.NOSELECT);
    }
}
