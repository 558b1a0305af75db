/*
 * Wraps a dom4j ProcessingInstruction peer as an XML node whose target, name/value data and text
 * are read from and written to that peer. Each constructor stores the peer in mPeer and also hands
 * it to setPeerNode, so the field and the base node refer to one object. Copying goes through a
 * clone of the peer, and equality and hashing look only at the text.
 */
package com.jalvono.share.xml;

import java.io.Serializable;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.ProcessingInstruction;

/**
 * Representation of a processing instruction for an XML document.
 * 
 */
public class XmlProcessingInstruction extends AbstractXmlNode implements
        Serializable, Cloneable {

    private static final long serialVersionUID = 8365535690753223402L;

    private ProcessingInstruction mPeer;

    public XmlProcessingInstruction(final XmlProcessingInstruction pi) {
        // Clones the other instruction's peer rather than sharing it; a null argument fails with
        // NullPointerException here.
        this((ProcessingInstruction) pi.mPeer.clone());
    }

    XmlProcessingInstruction(final ProcessingInstruction pi) {
        mPeer = pi;
        // Keeps the base node's peer and mPeer the same object; every constructor makes this call.
        this.setPeerNode(mPeer);
    }

    public XmlProcessingInstruction(final String target, final String data) {
        mPeer = DocumentHelper.createProcessingInstruction(target, data);
        this.setPeerNode(mPeer);
    }

    public XmlProcessingInstruction(final String target, final Map data) {
        mPeer = DocumentHelper.createProcessingInstruction(target, data);
        this.setPeerNode(mPeer);
    }

    ProcessingInstruction getPeer() {
        return mPeer;
    }

    public String getTarget() {
        return mPeer.getTarget();
    }

    public String getValue(final String name) {
        return mPeer.getValue(name);
    }

    public Map getValues() {
        return mPeer.getValues();
    }

    public String getText() {
        return mPeer.getText();
    }

    public void setText(final String text) {
        mPeer.setText(text);
    }

    public boolean equals(final Object obj) {
        if (null == obj) {
            return false;
        }
        if (super.equals(obj)) {
            return true;
        }
        if (!(obj instanceof XmlProcessingInstruction)) {
            return false;
        }

        XmlProcessingInstruction object = (XmlProcessingInstruction) obj;
        // Only the text is compared, so instructions with different targets but equal text are
        // equal.
        return getText().equals(object.getText());
    }

    public int hashCode() {
        // Uses the same text as equals, so equal instructions get equal hash codes.
        return getText().hashCode();
    }

    public String toString() {
        return mPeer.toString();
    }

    public XmlProcessingInstruction copy() {
        return new XmlProcessingInstruction(this);
    }

    public Object clone() {
        return this.copy();
    }

    public XmlDocument getDocument() {
        return null;
    }

}
