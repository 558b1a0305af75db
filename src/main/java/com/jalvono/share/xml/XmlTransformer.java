package com.jalvono.share.xml;

import com.jalvono.share.lang.BooleanHelper;
import com.jalvono.share.lang.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

/**
 * Wraps the JAXP interface for XSLT transformation.
 * 
 */
public class XmlTransformer {

    /**
     * The wrapped Transformer
     */
    private Transformer mTransformer;
    private static boolean sRemoveIllegalBytes;
    private static char[] sIllegalBytes;

    /**
     * Cached class object of this class, used to build the system property
     * names.
     */
    static Class sXmlTransformerClass;

    /*
     * Reads the illegal byte settings from system properties prefixed with
     * this class's package.
     */
    static {
        Class clazz;
        String value;
        StringTokenizer st;
        int i;
        String token;

        sRemoveIllegalBytes = false;
        sIllegalBytes = new char[] {};

        clazz = (null != sXmlTransformerClass) ? sXmlTransformerClass
                : (sXmlTransformerClass = (new XmlTransformer[] {}).getClass()
                        .getComponentType());
        value = System.getProperty(new StringBuffer().append(clazz.getPackage().getName())
                .append(".removeIllegalBytes").toString());

        if (!(StringHelper.isEmpty(value))) {
            sRemoveIllegalBytes = BooleanHelper.primitiveFrom(value);
        }

        clazz = (null != sXmlTransformerClass) ? sXmlTransformerClass
                : (sXmlTransformerClass = (new XmlTransformer[] {}).getClass()
                        .getComponentType());
        value = System.getProperty(new StringBuffer().append(clazz.getPackage().getName())
                .append(".illegalBytes").toString());

        if (!(StringHelper.isEmpty(value))) {

            st = new StringTokenizer(value, ",");

            sIllegalBytes = new char[st.countTokens()];
            i = 0;
            while (st.hasMoreTokens()) {

                token = st.nextToken();

                if (!(StringHelper.isEmpty(token))) {
                    sIllegalBytes[i] = token.charAt(0);
                }

                i++;
            }
        }
    }

    /**
     * Loads an XSLT source from a URI.
     * 
     * @param xslURI
     *            the URI of the style sheet; this argument cannot be null
     * @exception XmlTransformationException
     * @throws XmlTransformationException
     *             if the style sheet is incorrect
     */
    public XmlTransformer(URL xslURI) throws XmlTransformationException {
        try {
            mTransformer = newTransformerFactory().newTransformer(
                    new StreamSource(xslURI.toString()));
        } catch (TransformerException te) {

            throw new XmlTransformationException(
                    "Cannot create a transformer", te);
        } catch (NullPointerException npe) {
            throw new XmlTransformationException("Cannot open URL", npe);
        }

        return;
    }

    /**
     * Constructor for the XmlTransformer object
     * 
     * @param is
     *            the stream of the style sheet
     * @exception XmlTransformationException
     *                if the transformer cannot be created
     */
    public XmlTransformer(InputStream is) throws XmlTransformationException {
        try {
            mTransformer = newTransformerFactory().newTransformer(
                    new StreamSource(is));
        } catch (TransformerException te) {

            throw new XmlTransformationException(
                    "Cannot create a transformer", te);
        } catch (NullPointerException npe) {
            throw new XmlTransformationException("Cannot open URL", npe);
        }

        return;
    }

    /**
     * Creates a transformer factory that does not load external DTDs.
     * 
     * @return the transformer factory
     */
    private static TransformerFactory newTransformerFactory() {
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException iae) {
            // attribute not supported by this implementation
        }
        return factory;
    }

    /**
     * Constructor for the XmlTransformer object
     * 
     * @param factory
     *            the factory used to create the transformer
     * @param is
     *            the stream of the style sheet
     * @exception XmlTransformationException
     *                if the transformer cannot be created
     */
    public XmlTransformer(TransformerFactory factory, InputStream is)
            throws XmlTransformationException {
        try {
            mTransformer = factory.newTransformer(new StreamSource(is));
        } catch (TransformerException te) {

            throw new XmlTransformationException(
                    "Cannot create a transformer", te);
        } catch (NullPointerException npe) {
            throw new XmlTransformationException(
                    "Cannot create a transformer", npe);
        }

        return;
    }


    /**
     * Performs the transformation.
     * 
     * @param in
     *            the input XmlDocument
     * @return the resulting DMO Document
     * @exception XmlTransformationException
     * @throws XmlTransformationException
     *             if an error occurres with the transformation
     */
    public XmlDocument transform2Doc(XmlDocument in)
            throws XmlTransformationException {
        XmlDocument out;

        try {
            DocumentResult result = new DocumentResult();
            Source source = new DocumentSource(XmlHelper.getPeer(in));
            mTransformer.transform(source, result);
            out = new XmlDocument(result.getDocument());
        } catch (TransformerException te) {

            throw new XmlTransformationException("XSLT Transformation failed",
                    te);
        }

        return out;
    }

    /**
     * Performs the transformation. Throws an exception upon failure.
     * 
     * @param inputURI
     *            the URL of the source XML file
     * @return the resulting DMO Document
     * @exception XmlException
     * @exception XmlTransformationException
     * @throws XmlException
     *             if the XML file could not be parsed
     * @throws XmlTransformationException
     *             if an error occurres with the transformation
     */
    public XmlDocument transform2Doc(URL inputURI) throws XmlException,
            XmlTransformationException {
        XmlDocument in = new XmlDocument(inputURI);

        return this.transform2Doc(in);
    }

    /**
     * Performs the transformation. Throws an exception upon failure.
     * 
     * @param input
     *            the reader of the source XML file.
     * @return the resulting DMO Document
     * @throws XmlTransformationException
     *             if an error occurres with the transformation
     */
    public XmlDocument transform2Doc(Reader input)
            throws XmlTransformationException {
        XmlDocument out;

        try {
            DocumentResult result = new DocumentResult();
            Source source = new StreamSource(input);
            mTransformer.transform(source, result);
            out = new XmlDocument(result.getDocument());
        } catch (TransformerException te) {

            throw new XmlTransformationException("XSLT Transformation failed",
                    te);
        }

        return out;
    }

    /**
     * Performs the transformation and returns the result as a string.
     * 
     * @param in
     *            the input XmlDocument
     * @return the transformation result as a string
     * @throws XmlTransformationException
     *             if an error occurres with the transformation
     */
    public String transform2String(XmlDocument in)
            throws XmlTransformationException {

        XmlDocument out = this.transform2Doc(in);
        return out.toString();
    }

    /**
     * Performs the transformation of an XML file and returns the result as a
     * string.
     * 
     * @param inputURI
     *            the URL of the source XML file
     * @return the transformation result as a string
     * @throws XmlException
     *             if the XML file could not be parsed
     * @throws XmlTransformationException
     *             if an error occurres with the transformation
     */
    public String transform2String(URL inputURI) throws XmlException,
            XmlTransformationException {
        XmlDocument in = new XmlDocument(inputURI);

        return this.transform2String(in);
    }

    /**
     * Performs the transformation and writes the result to a local file.
     * 
     * @param in
     *            the input XmlDocument
     * @param outputLocalFileName
     *            the name of the file to be created
     * @throws XmlTransformationException
     *             if an error occurred during the transformation or while
     *             writing the file
     */
    public void transform2File(XmlDocument in, String outputLocalFileName)
            throws XmlTransformationException {
        XmlDocument out;

        out = this.transform2Doc(in);

        try {
            out.toFile(outputLocalFileName);
        } catch (IOException ioe) {
            throw new XmlTransformationException(
                    "IOException during transformation", ioe);
        }

        return;
    }

    /**
     * A method to transform the given XmlDocument into a file with the given
     * indent.
     * 
     * @param in
     * @param outputLocalFileName
     * @param indent
     * @throws XmlTransformationException
     */
    public void transform2File(XmlDocument in, String outputLocalFileName,
            String indent) throws XmlTransformationException {
        XmlDocument out;

        out = this.transform2Doc(in);

        try {
            out.toFile(outputLocalFileName, indent);
        } catch (IOException ioe) {
            throw new XmlTransformationException(
                    "IOException during transformation", ioe);
        }
    }

    /**
     * Performs the transformation and writes the result to a local file.
     * 
     * @param inputURI
     *            the URI of the source file; this argument cannot be null
     * @param outputLocalFileName
     *            the name of the file to be created
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public void transform2File(URL inputURI, String outputLocalFileName)
            throws XmlException, XmlTransformationException {
        XmlDocument in = new XmlDocument(inputURI);

        this.transform2File(in, outputLocalFileName);
    }

    /**
     * A method to transform the given XML file into the output file with the
     * given indent.
     * 
     * @param inputURI
     * @param outputLocalFileName
     * @param indent
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public void transform2File(URL inputURI, String outputLocalFileName,
            String indent) throws XmlException, XmlTransformationException {

        XmlDocument in = new XmlDocument(inputURI);

        this.transform2File(in, outputLocalFileName, indent);
    }


    /**
     * Sets a flag indicating if illegal bytes will be removed.
     * 
     * @param flag
     *            remove illegal bytes if true will
     */
    public static void setRemoveIllegalBytes(boolean flag) {
        sRemoveIllegalBytes = flag;

        return;
    }

    /**
     * Tells whether illegal bytes will be removed.
     * 
     * @return remove illegal bytes if true
     */
    public static boolean doRemoveIllegalBytes() {
        return sRemoveIllegalBytes;
    }


    /**
     * Removes illegal bytes from a sequence, based on the overridden value
     * sIllegalBytes.
     * 
     * @param str
     * @return the sequence without the illegal bytes
     */
    public static String removeIllegalBytes(String str) {
        if (sRemoveIllegalBytes) {
            return StringHelper.removeChars(str, sIllegalBytes);
        } else {
            return str;
        }
    }

}
