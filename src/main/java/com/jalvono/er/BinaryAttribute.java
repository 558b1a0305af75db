/*
 * Attribute whose value is also available as a raw byte array.
 */
package com.jalvono.er;

public interface BinaryAttribute extends Attribute {

    public byte[] getBlob();

}
