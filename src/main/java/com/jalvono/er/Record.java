/*
 * Record of a repository class, identified and lockable as a map entry. Attributes are reached by
 * name, by index or by iterator, with separate key and system attribute sets. Values can be read
 * raw or as a number, boolean, string or date. setValue, write, delete and refresh change or
 * reload the record. The forms taking an Actor declare LockException, which ties them to lock
 * ownership.
 */
package com.jalvono.er;

import com.jalvono.share.util.StringIterator;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Icon;

public interface Record extends Mappable, Lockable {

    public String getSignature();

    /**
     *  An entry is local if it has no persistent ID.
     */
    public boolean isLocal();

    public boolean hasAttribute(String sAttrName);

    public Attribute getAttribute(String sAttrName);

    public boolean hasKeyAttribute(String sAttrName);

    public boolean hasSysAttribute(String sAttrName);

    public MetaAttribute getKeyAttribute(String sAttrName);

    public IconAttribute getIconAttribute();

    public Icon getIcon();

    public String getDefaultIconName();

    public int getAttributeNum();

    public Iterator<? extends Attribute> getAttributes();

    public Iterator<? extends Attribute> getKeyAttributes();

    public Iterator<? extends Attribute> getSysAttributes();

    public StringIterator getAttributeNames();

    public String getIdAttributeName();

    public RepositoryClass getRepositoryClass();

    public Iterator<? extends Attribute> attributes();

    public Iterator<?> values();

    public Object getValue(String sAttrName);

    public int getNumber(String sAttrName);

    public boolean getBoolean(String sAttrName);

    public String getString(String sAttrName);

    public Date getDate(String sAttrName);
    
    public String getContent();

    /**
     * Declares only ConversionException; unlike the Actor forms below, it declares no
     * LockException.
     */
    public void setValue(String sAttrName, Object oValue)
                     throws ConversionException;

    public void setValue(Actor oActor, String sAttrName, Object oValue)
                     throws LockException, ConversionException;

    /**
     * The forms taking a File also declare IOException for that file argument.
     */
    public void setValue(Actor oActor, String sAttrName, File oFile)
                     throws LockException, ConversionException, IOException;

    public void setValue(Actor oActor, Attribute oAttr, Object oValue)
                     throws LockException, ConversionException;

    public void setValue(Actor oActor, BinaryAttribute oAttr, File oFile)
                     throws LockException, ConversionException, IOException;

    public boolean isDirty();

    public MetaAttribute getMetaAttribute(String sAttrName);

    public MetaAttribute getMetaAttribute(int nIndex);

    /**
     * write() declares no exception, while write(Actor) declares LockException.
     */
    public void write();

    public void write(Actor oActor) throws LockException;

    public void delete() throws LockException;

    /** @deprecated */
    @Deprecated
    public Record copy();

    public Record copy(Actor oActor);

    public void refresh()  throws LockException;
    public void refresh(Actor oActor)  throws LockException;


}
