package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * IpcInputStream extends the functionality of the FilterInputStream
 * with allowing to read packetwise byte data transfered over the 
 * wire.
 */
class IpcInputStream extends FilterInputStream
{
	// size of recent packet 
	private int size=0;
	
	// number of all packets per client/server call
	private int packets=-1;
	
	// stream reader calling this class
	private IpcBytePacketReader reader;
	
	// buffer holding uncompressed data not yet delivered
	private byte[] uncompressedBuffer = new byte[4096];
	/**
	 * availableBytes counts the inflated bytes in uncompressedBuffer from offset on. offset is
	 * reset only once the buffer is empty.
	 */
	private int availableBytes = 0;
	private int offset = 0;
	// inflater for uncompressing streams
	private Inflater inflater;
	
	/**
	 * Constructor.
	 * 
	 * @param aReader the stream reader calling this class
	 * @param aStream the stream with no byte content available so far
	 */
	IpcInputStream(IpcBytePacketReader aReader, InputStream aStream) throws IOException
	{
		super(aStream);
		inflater = new Inflater();
		reader = aReader;
   		// The constructor call must come first, so the Inflater already exists when this throws.
   		if (aStream == null)
   			throw new IOException("Reader has been closed");
	}
	
	/**
	 * Returns number of bytes of the next packet. So far
	 * this is a delegate call to the reader's readHeader() method.
	 *  
	 * @return number of bytes of the packet, -1 if all packets have been read
	 */
	private int readPacket() throws IOException
	{
		// Once every announced packet has been read, no further header is read. -1 marks the end
		// of this call's data.
		if (packets==0)
			size = -1;
		else
		{
			size = reader.readHeader();
			// Only the first header of a call sets the count, and its packet number must be 1.
			// With 3 packets announced, packets is 2 after this header.
			if (packets==-1)
			{
				if (1!=reader.getPacketNum())
					throw new IOException("Illegal packet number for first packet");
				packets = reader.getMaxPacketNum();
				trcMsg("Received '"+reader.getFunCode()+"', "+packets+" packet(s) announced\n");
			}
			// Decremented for every header, the first included. After getMaxPacketNum headers,
			// readPacket returns -1 without touching the stream.
			packets--;
		}
		return size;
	}
	
	/**
	 * Reads byte array. As usual this corresponds to a read into
     * a buffer of given size, delivered as a byte array.
     * 
	 * @param b the byte array of given size
	 * @return number of bytes read from socket (may be less the the buffer size)
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException
	{
		// A null array throws NullPointerException at b.length.
		return read(b,0,b.length);
	}

	/**
	 * Reads into a byte array of given size, starting at 
	 * givfen offset.
	 * 
	 * @param b the byte array of given size
	 * @param off offset for first byte
	 * @param len length of data to be read
	 * @return number of bytes read from socket (may be less the the buffer size)
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
	    int rc=0, i=0;
	    for (i=0;i<len;i++) {
	        rc = read();
	        if (rc==-1)
	            break;
	        b[off++] = (byte) rc;
	    }
		// Returns -1 only if no byte was copied; otherwise the count, which is below len when the
		// call's data ends.
		return (i==0) ? -1 : i; 
	}

	/**
	 * Reads a single byte, fetching the next packet if needed.
	 * 
	 * @return the byte read, or -1 at the end of the stream
	 * @throws IOException
	 */
	public int read() throws IOException
	{
		int rc = -1;

		// if there is no more data left and there are some packets missing
		// most likely this is the next packet
		// deliver uncompressed data still buffered before fetching a packet
		if (availableBytes>0)
			return decompress();

		// Bytes already inflated are handed out first. A size of 0 or less fetches the next
		// header, and -1 leaves rc at -1.
		if (size<=0)
			size = readPacket();

		if (size>0)
		{
			// wrap data content with inflater to uncompress data
			if (reader.isCompressed())
			  rc = decompress();
			else
			{
				// Without compression each raw byte is one delivered byte, so size counts down the
				// rest of the packet.
				rc = super.read();
				size--;
			}
		}
					
		return rc;
	}
	
	/**
	 * Returns the next inflated byte. Raw bytes go to the Inflater one at a time, across packet
	 * boundaries, until it yields output. Returns -1 when the stream or the call's packets end
	 * first.
	 */
	public int decompress() throws IOException
	{
		int rc = -1;
		boolean end=false;
		try {
	        // check whether there is something waiting available at all
	        if (availableBytes>0) {
	            // The mask maps the signed byte to 0..255, so a 0xFF byte is not taken for the -1
	            // end marker.
	            rc = (int)uncompressedBuffer[offset] & 0xFF;
	            availableBytes--;
	            offset++;
	        } else {
		        int data = 0;
		        byte[] buffer = new byte[1];
		        offset = 0;
	            // The Inflater can take many input bytes before it produces any output, hence the
	            // loop. A single inflate writes at most 4096 bytes, the buffer length.
	            while (availableBytes==0 && !end) {
			        if (size<=0)
				        size = readPacket();
			        if (size>0) { 
			            data = super.read();
			            if (data==-1)
							end = true;
			            else {
				            buffer[0] = (byte)data;
			            }
						size--;
			        } else
						end = true;
		            if (!end) {
		                inflater.setInput(buffer);
			            // A result of 0 means another raw byte is needed. Once bytes are
			            // available, the recursive call hands out the first of them.
			            availableBytes = inflater.inflate(uncompressedBuffer);
		            }
	            }
		        
		        // if we are not at the end of the stream, try again
	        	if (!end) 
	             	rc = decompress();
	        }
		} catch (DataFormatException e) {
			errMsg("Error during inflating: "+e.getMessage());
			// Only the message of the DataFormatException is passed on.
			throw new IOException(e.getMessage());
		}
		
		return rc;
	}

	/**
	 * @see java.io.FilterInputStream#available()
	 */
	public int available() throws IOException
	{
		// This is what remains of the current raw packet: neither inflated bytes nor later
		// packets, and -1 after the last packet.
		return size;
	}
	
	/**
	 * @see java.io.FilterInputStream#skip(long)
	 */
	public long skip( long n )throws IOException
	{
		int i=0;
		
		// Skips through read(), so it crosses packets and inflates like a normal read.
		for (i=0;i<n;i++) {
			if (-1==read())
				break; 
		}
		
		return i;
	}
	
	/**
	 * @see java.io.FilterInputStream#markSupported()
	 */
	public boolean markSupported()
	{
		// this stream does not support 'mark'
		return false;
	}
	
	/**
	 * @see java.io.FilterInputStream#mark(int)
	 */
	public synchronized void mark(int readlimit)
	{
		// this stream does not support 'mark'
	}
	
	/**
	 * While reading a stream may not be reset,
	 * we block this method call.
	 * 
	 * Will always throw IOException.
	 * 
	 * @see java.io.FilterInputStream#reset()
	 */
	public synchronized void reset() throws IOException
	{
		throw new IOException("Unsupported operation");
	}

	/**
	 * Do not allow to close stream through 
	 * client.
	 * 
	 * Will always throw IOException.
	 * Server should close stream instead!
	 * 
	 * @see java.io.FilterInputStream#close()
	 */
	public void close() throws IOException
	{
		// The underlying stream stays open. Code that closes this stream, try-with-resources
		// included, gets this exception.
		throw new IOException("Unsupported operation");
	}
	
	/**
	 * Delegate to Trace.fatalMsg(..) to trace a fatal error message.
	 * 
	 * @param msg the fatal error message to log
	 */
	protected void fatalMsg(String msg)
	{
		Trace.fatalMsg(reader,msg);
	}

	/**
	 * Delegate to Trace.errMsg(..) to trace an error message.
	 * 
	 * @param msg the error message to log
	 */
	protected void errMsg(String msg)
	{
		Trace.errMsg(reader,msg);
	}

	/**
	 * Delegate to Trace.warnMsg(..) to trace a warning message.
	 * 
	 * @param msg the warning message to log
	 */
	protected void warnMsg(String msg)
	{
		Trace.warnMsg(reader,msg);
	}

	/**
	 * Delegate to Trace.infoMsg(..) to trace an information message.
	 * 
	 * @param msg the information message to log
	 */
	protected void infoMsg(String msg)
	{
		Trace.infoMsg(reader,msg);
	}

	/**
	 * Delegate to Trace.trcMsg(..) to trace a message.
	 * 
	 * @param msg the information message to log
	 */
	protected void trcMsg(String msg)
	{
		Trace.trcMsg(reader,msg);
	}

	/**
	 * Delegate to Trace.dbgMsg(..) to trace a debugging message.
	 * 
	 * @param msg the debugging message to log
	 */
	protected void dbgMsg(String msg)
	{
		Trace.dbgMsg(reader,msg);
	}
	
	/**
	 * Delegate to Trace.enter(..) to trace method entries.
	 * 
	 * @param method name of entered method
	 * @param params parameters to record
	 */
	protected void enter(String method, String params)
	{
		Trace.enter(reader,method,params);
	}
	
	/**
	 * Delegate to Trace.leave(..) to trace method leaving.
	 * 
	 * @param method name of method being left
	 * @param msg optional message to log
	 */
	protected void leave(String method, String msg)
	{
		Trace.leave(reader,method,msg);
	}

	/**
	 * Same as above but optional message may be constructed
	 * from an Exception object.
	 * 
	 * @param method name of method being left
	 * @param e optional exception to log
	 */
	protected void leave(String method, Exception e)
	{
		Trace.leave(reader,method,e);
	}
	
	/**
	 * Delegate to Trace.isTraced() to find out, whether 
	 * Tracing is enabled or not.
	 * 
	 * @return true if tracing is enabled
	 */
	protected boolean isTraced()
	{
		return Trace.isTraced(reader);
	}
	
	/**
	 * Delegate to Trace.isDebugged() to find out, whether 
	 * Debugging is enabled or not.
	 * 
	 * @return true if debugging is enabled
	 */
	protected boolean isDebugged()
	{
		return Trace.isDebugged(reader);
	}
}
