/*
 * A Vector of UsxCall objects with typed add and get, iterated through a UsxCallIterator that
 * refuses remove.
 */
package com.jalvono.er.axalant;

import java.util.Vector;

/**
 * List of UsxCall objects.
 */

public class UsxCallList extends Vector<UsxCall> {

   public void addUsxCall(UsxCall aCall) { super.addElement(aCall); }

   /**
    * Vector.elementAt throws ArrayIndexOutOfBoundsException when index is negative or not below
    * size().
    */
   public UsxCall getUsxCall(int index) { return super.elementAt(index); }

   public UsxCallIterator calls() { return new UsxCallIteratorImpl(iterator()); }

}
