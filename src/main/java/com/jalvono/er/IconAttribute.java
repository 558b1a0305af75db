/*
 * Binary attribute whose bytes can also be read as a Swing Icon.
 */
package com.jalvono.er;

import javax.swing.Icon;

public interface IconAttribute extends BinaryAttribute {

    public Icon getIcon();

}
