/*
 * Presents an XmlDocument as a byte stream by serializing it once with toString and encoding that
 * text with the platform default charset; later changes to the document are not seen.
 */
package com.jalvono.share.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XmlDocumentInputStream extends InputStream
{
	private InputStream mBufferedStream;

	public XmlDocumentInputStream(final XmlDocument doc)
	{
		super();

		final String data = doc.toString();
		mBufferedStream = new BufferedInputStream(
				new ByteArrayInputStream(data.getBytes()));
	}

	public int read()
		throws IOException
	{
		return mBufferedStream.read();
	}


}
