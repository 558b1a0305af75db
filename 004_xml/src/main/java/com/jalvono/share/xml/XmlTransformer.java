package com.jalvono.share.xml;

import com.jalvono.share.lang.BooleanHelper;
import com.jalvono.share.lang.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

/**
 * Helper class to manage XML transformations from one format to another.
 *
 * System properties can govern behavior in this class which override the
 * default behavior.
 */
public class XmlTransformer
{
    private Transformer mTransformer;
    
    private static boolean sRemoveIllegalBytes = false;
    private static char[] sIllegalBytes = {};

    static
    {
        // Read system properties.
        String value = System.getProperty(XmlTransformer.class.getPackage().getName() + ".removeIllegalBytes");
        if (!StringHelper.isEmpty(value))
            sRemoveIllegalBytes = BooleanHelper.primitiveFrom(value);
            
        value = System.getProperty(XmlTransformer.class.getPackage().getName() + ".illegalBytes");
        if (!StringHelper.isEmpty(value))
        {
            // Comma separated list; the first character of each entry is taken.
            StringTokenizer st = new StringTokenizer(value, ",");
            sIllegalBytes = new char[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                if (!StringHelper.isEmpty(token))
                    sIllegalBytes[i] = token.charAt(0);
                i++;
            }
        }
    }
    
    /**
     * Creates a new transformer.
     * 
     * @param xslURI URI of the description of the XML transformation (stylesheet)
     * @throws XmlTransformationException
     */
    public XmlTransformer(URL xslURI) throws XmlTransformationException
    {
        try
        {
            mTransformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslURI.toString()));
        }
        catch (TransformerException te)
        {
            throw new XmlTransformationException("Cannot create a transformer", te);
        }
        catch (NullPointerException npe)
        {
            throw new XmlTransformationException("Cannot open URL", npe);
        }
    }

    /**
     * Creates a new transformer.
     * 
     * @param is Stream with the XML description for the transformation (stylesheet)
     * @throws XmlTransformationException
     */
    public XmlTransformer(InputStream is) throws XmlTransformationException
    {
        try
        {
            mTransformer = TransformerFactory.newInstance().newTransformer(new StreamSource(is));
        }
        catch (TransformerException te)
        {
            throw new XmlTransformationException("Cannot create a transformer", te);
        }
        catch (NullPointerException npe)
        {
            throw new XmlTransformationException("Cannot open URL", npe);
        }
    }

    /**
     * Creates a transformer using the given transformer factory.
     * 
     * @param factory for the new transformer.
     * @param is Stream with the XML description for the transformation (stylesheet).
     * @throws XmlTransformationException
     */
    public XmlTransformer(TransformerFactory factory, InputStream is) throws XmlTransformationException
    {
        try
        {
            mTransformer = factory.newTransformer(new StreamSource(is));
        }
        catch (TransformerException te)
        {
            throw new XmlTransformationException("Cannot create a transformer", te);
        }
        catch (NullPointerException npe)
        {
            throw new XmlTransformationException("Cannot create a transformer", npe);
        }
    }

    /**
     * Transforms an xml using the descrition for the transformation to a new document.
     * 
     * @param in document to transform
     * @return the result of the transformation
     * @throws XmlTransformationException
     */
    public XmlDocument transform2Doc(XmlDocument in) throws XmlTransformationException
    {
        try
        {
            DocumentResult result = new DocumentResult();
            Source source = new DocumentSource(XmlHelper.getPeer(in));
            mTransformer.transform(source, result);
            return new XmlDocument(result.getDocument());
        }
        catch (TransformerException te)
        {
            throw new XmlTransformationException("XSLT Transformation failed", te);
        }
    }

    /**
     * Transforms an XML located at the given <code>URL</code>
     * using the description for the transformation to a new document.
     * 
     * @param inputURI - URI of the document
     * @return - the result of the transform
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public XmlDocument transform2Doc(URL inputURI) throws XmlException, XmlTransformationException
    {
        XmlDocument in = new XmlDocument(inputURI);
        return transform2Doc(in);
    }

    /**
     * Transforms an XML from the given <code>Reader</code>.
     * 
     * @param input - Reader with the xml to transform
     * @return returns a new document
     * @throws XmlTransformationException
     */
    public XmlDocument transform2Doc(Reader input) throws XmlTransformationException
    {
        try
        {
            DocumentResult result = new DocumentResult();
            Source source = new StreamSource(input);
            mTransformer.transform(source, result);
            return new XmlDocument(result.getDocument());
        }
        catch (TransformerException te)
        {
            throw new XmlTransformationException("XSLT Transformation failed", te);
        }
    }
    
    /**
     * Transforms an XML to a string using the description for the transformation.
     * 
     * @param in document to transform
     * @return the result of the transformation
     * @throws XmlTransformationException
     */
    public String transform2String(XmlDocument in) throws XmlTransformationException
    {
        XmlDocument out = transform2Doc(in);
        return out.toString();
    }

    /**
     * Transforms an XML located at the given URL to a string using the description for the transformation.
     * 
     * @param inputURI - URI of the document
     * @return the result of the transform
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public String transform2String(URL inputURI) throws XmlException, XmlTransformationException
    {
        XmlDocument in = new XmlDocument(inputURI);
        return transform2String(in);
    }
    
    /**
     * Transforms an XML using the description for the transformation.
     * 
     * @param in document to transform
     * @throws XmlTransformationException
     */
    public void transform2File(XmlDocument in, String outputLocalFileName) throws XmlTransformationException
    {
        XmlDocument out = transform2Doc(in);
        try
        {
            out.toFile(outputLocalFileName);
        }
        catch (IOException ioe)
        {
            throw new XmlTransformationException("IOException during transformation", ioe);
        }
    }

    /**
     * Transforms an XML using the description for the transformation.
     * 
     * @param in document to transform
     * @throws XmlTransformationException
     */
    public void transform2File(XmlDocument in, String outputLocalFileName, String indent) throws XmlTransformationException
    {
        XmlDocument out = transform2Doc(in);
        try
        {
            out.toFile(outputLocalFileName, indent);
        }
        catch (IOException ioe)
        {
            throw new XmlTransformationException("IOException during transformation", ioe);
        }
    }
    
    /**
     * Transforms an XML located at the given <code>URL</code>
     * using the description for the transformation.
     * 
     * @param inputURI - URI of the document
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public void transform2File(URL inputURI, String outputLocalFileName) throws XmlException, XmlTransformationException
    {
        XmlDocument in = new XmlDocument(inputURI);
        transform2File(in, outputLocalFileName);
    }
    
    /**
     * Transforms an XML located at the given <code>URL</code>
     * using the description for the transformation.
     * 
     * @param inputURI - URI of the document
     * @throws XmlException
     * @throws XmlTransformationException
     */
    public void transform2File(URL inputURI, String outputLocalFileName, String indent) throws XmlException, XmlTransformationException
    {
        XmlDocument in = new XmlDocument(inputURI);
        transform2File(in, outputLocalFileName, indent);
    }
    
    /**
     * Sets whether illegal character bytes are removed from text by
     * {@link #removeIllegalBytes(String)}.
     * 
     * @param flag to remove illegal bytes.
     */
    public static void setRemoveIllegalBytes(boolean flag)
    {
        sRemoveIllegalBytes = flag;
    }

    /**
     * Returns whether illegal character data is removed.
     * 
     * @return if illegal character bytes are removed.
     */
    public static boolean doRemoveIllegalBytes()
    {
        return sRemoveIllegalBytes;
    }

    /**
     * Remove any character in the text with codes defined by this transformer.
     * <br>
     * This is a utility method to remove any characters in the given text with
     * the codes defined by the illegal bytes defined for this transformer.
     * Method returns the given text if removal of illegal bytes is not enabled.
     * 
     * @param text to remove the characters from.
     * @return text with the characters removed.
     */
    public static String removeIllegalBytes(String text)
    {
        return (sRemoveIllegalBytes) ? StringHelper.removeChars(text, sIllegalBytes) : text;
    }
}
