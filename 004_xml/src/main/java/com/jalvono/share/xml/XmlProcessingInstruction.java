package com.jalvono.share.xml;

import java.io.Serializable;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.ProcessingInstruction;

/**
 * XMl Processing Instruction object.
 */
public class XmlProcessingInstruction extends AbstractXmlNode implements Serializable, Cloneable
{
    private static final long serialVersionUID = 8365535690753223402L;

    private ProcessingInstruction mPeer;

    /**
     * Creates a new processing instruction object.
     * 
     * @param pi the processing instruction to copy.
     */
    public XmlProcessingInstruction(XmlProcessingInstruction pi)
    {
        this((ProcessingInstruction) pi.mPeer.clone());
    }

    /**
     * Constructor is package private since this is meant to wrap the dom4j
     * implementation of a processing instruction.
     * 
     * @param pi Processing instruction
     */
    XmlProcessingInstruction(ProcessingInstruction pi)
    {
        mPeer = pi;
        setPeerNode(mPeer);
    }

    /**
     * Creates a processing instruction with the given <code>target</code>
     * name and <code>data</code>.
     * 
     * @param target the target of the PI.
     * @param data the data for the PI.
     */
    public XmlProcessingInstruction(String target, String data)
    {
        mPeer = DocumentHelper.createProcessingInstruction(target, data);
        setPeerNode(mPeer);
    }

    /**
     * Creates a processing instruction with the given <code>target</code>
     * name and <code>data</code>.
     * 
     * @param target the target of the PI.
     * @param data the data for the PI.
     */
    public XmlProcessingInstruction(String target, Map data)
    {
        mPeer = DocumentHelper.createProcessingInstruction(target, data);
        setPeerNode(mPeer);
    }

    /**
     * Returns the dom4j implementation processing instruction.
     * 
     * @return Processing instruction
     */
    ProcessingInstruction getPeer()
    {
        return mPeer;
    }

    /**
     * Returns this processing instruction's <code>target</code> name.
     * 
     * @return Target name.
     */
    public String getTarget()
    {
        return mPeer.getTarget();
    }

    /**
     * Returns the value for the given <code>name</code>.
     * 
     * @param name Name for the value to retrieve.
     * @return Value.
     */
    public String getValue(String name)
    {
        return mPeer.getValue(name);
    }

    /**
     * Returns the values of the PI.
     * 
     * @return Values.
     */
    public Map getValues()
    {
        return mPeer.getValues();
    }

    /**
     * Returns the text of this processing instruction.
     * 
     * @return Text.
     */
    public String getText()
    {
        return mPeer.getText();
    }

    /**
     * Sets the text of this processing instruction.
     * 
     * @param text Text.
     */
    public void setText(String text)
    {
        mPeer.setText(text);
    }

    /**
     * Compares the specified object with this processing instruction for equality.
     * 
     * @param obj the element to compare.
     * @return <code>true</code> if specified object has identical text as this
     * processing instruction. <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        // Identity comparison.
        if (null == obj)
            return false;
        if (super.equals(obj))
            return true;

        // Instance test.
        if (! (obj instanceof XmlProcessingInstruction))
            return false;

        // Compare supported fields.
        XmlProcessingInstruction object = (XmlProcessingInstruction) obj;
        return getText().equals(object.getText());
    }

    /**
     * Get the hash code of this processing instruction.
     * 
     * @return Hash code.
     */
    public int hashCode()
    {
        return getText().hashCode();
    }

    /**
     * Returns the XML representation of this processing instruction.
     * 
     * @return XML representation.
     */
    public String toString()
    {
        return mPeer.toString();
    }

    /**
     * Gets the document for this processing instruction.
     * 
     * @return document.
     */
    public XmlDocument getDocument()
    {
        return null;
    }

    /**
     * Copies this processing instruction.
     * 
     * @return XmlProcessingInstruction.
     */
    public XmlProcessingInstruction copy()
    {
        return new XmlProcessingInstruction(this);
    }

    /**
     * Clones this processing instruction.
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        return copy();
    }
}
