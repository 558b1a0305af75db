/*
 * Extends BitSet with constructors that start from one set bit or a copy, and static helpers
 * returning a new combined set.
 */
package com.jalvono.share.util;

import java.util.BitSet;

public class BitSetExt extends BitSet {

   public BitSetExt(int index) {
      super();
      set(index);
   }
   /**
    * nbits only sizes the initial storage; index may lie beyond it because BitSet grows.
    */
   public BitSetExt(int index, int nbits) {
      super(nbits);
      set(index);
   }
   public BitSetExt(BitSet b) {
      super();
      // Or-ing into an empty set copies b's bits.
      or(b);
   }

   /**
    * Returns the CVS revision of this file.
    */
   public String getRCSId() {
      return getClassRCSId();
   }
   /**
    * Returns the CVS revision of this file.
    */
   public static String getClassRCSId() {
      return "$Id: BitSetExt.java,v 34.1 2005/12/05 17:45:07 asmith Exp $"; //$NON-NLS-1$
   }

   public static BitSet and(BitSet a, BitSet b) {
      // Cloning a first leaves both arguments unchanged; or, xor and andNot work the same way.
      BitSet c = (BitSet)a.clone();
      c.and(b);
      return c;
   }
   public static BitSet or(BitSet a, BitSet b) {
      BitSet c = (BitSet)a.clone();
      c.or(b);
      return c;
   }
   public static BitSet or(BitSet[] sets) {
      // An empty array yields an empty set.
      BitSet a = new BitSet();
      for (int i = 0; i < sets.length; i++) {
         a.or(sets[i]);
      }
      return a;
   }
   public static BitSet xor(BitSet a, BitSet b) {
      BitSet c = (BitSet)a.clone();
      c.xor(b);
      return c;
   }
   public static BitSet andNot(BitSet a, BitSet b) {
      BitSet c = (BitSet)a.clone();
      c.andNot(b);
      return c;
   }
}
