package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a complete byte packet.
 * 
 * This Reader is used for byte-based connections.
 * 
 * The read packet is parsed into an EciPacket object.
 */
class IpcBytePacketReader
	extends AbstractIpcPacket
	implements IpcPacketReader
{
	/**
	 * Stream mode is the default; only the property value "0" switches to assembling the whole
	 * message in packetBuf before parsing.
	 */
	private static boolean useStream = ! "0".equals(System.getProperty("eci.useStream")); 
	
	private InputStream theStream;
	private byte byteBuf[] = new byte[1];
	private byte charBuf[] = new byte[1];
    private byte numberBuf[] = new byte[11];
    private byte stringBuf[] = new byte[25];
    
    /**
     * Both buffers start at 4096 bytes and are only replaced by larger arrays when a message needs
     * more room.
     */
    private byte packetBuf[] = new byte[4096];
    private byte decompressBuf[] = new byte[4096];
    
	private Inflater inflater = new Inflater();
    
	private AbstractIpcProtcolHeaderReader protocolReaderV1 =  new IpcProtcolHeaderReaderV1();
	private AbstractIpcProtcolHeaderReader protocolReaderV2 =  new IpcProtcolHeaderReaderV2();
    
   
    /**
     * Creates a byte packet assembler for a partial ECI connection.
     * 
     * @param sServer  Name of the server
     * @param sFunCode Name of the function code (name of the operation)
     * @param sEncoding Name of the Encoding 
     * @param in          Stream to be used for reading a packet
     * @exception UnknownHostException If an valid ip address can't be retriewed from server name
     */
	IpcBytePacketReader(String sServer, String sClient, String sFunCode, String sEncoding, InputStream in)
        throws UnknownHostException
	{
		super(sServer, sClient, sFunCode, sEncoding);
		theStream = in;
	}

	/**
	 * Reads a requested amount of bytes into a buffer at specified offset
	 * @param buffer Buffer to read to
	 * @param offset Offset in the buffer
	 * @param size Number of bytes to be read
	 * @return Buffer
	 * @exception IOException If the stream was be closed
	 */
	private byte[] readBlock(byte[] buffer, int offset, int size)
		throws IOException
	{
        int sizeRead = 0;
        int readCallSize = 0;
        
        // A single InputStream.read may return fewer bytes than asked, so reading continues until
        // the block is full; end of stream mid-block is an error that reports how many bytes
        // arrived.
        while ( sizeRead < size ) {
            readCallSize = theStream.read(buffer, offset, size - sizeRead);
            if ( readCallSize == -1 ) {
                throw new IOException("IpcBytePacketReader.readBlock: Unexpected end of stream (" + sizeRead + "/" + size + ")");
            }
            offset += readCallSize;
            sizeRead += readCallSize;
        }
		return buffer;
	}

    /**
     * Make sure that the packet buffer is large enough for
     * all packets involved.
     */
    private void resizePacketBuffer()
    {
        int dataSize = 0;
        
        // Version 2 headers announce the exact total up front; when compressed, packetBuf holds
        // the compressed bytes, so that smaller size is the one needed.
        if ( getConnectionParameters().getVersion() > 1 ) {
            if ( isCompressed() ) {
                dataSize = getTotalCompressedVolume();
            } else {
                dataSize = getTotalVolume();
            }
        } else {
            if ( getMaxPacketNum() == 1 ) {
                dataSize = getVolume();
            } else {
                // Version 1 only knows the first packet's volume, so every further packet is
                // assumed full: volume 1000, 3 packets and a max body volume of 4000 give 1000 + 2
                // * 4000 = 9000 bytes.
                dataSize = getVolume() + ( getMaxPacketNum() - 1 ) * getMaxVolume('B');
            }
        }
        if ( packetBuf.length < dataSize ) {
            packetBuf = new byte[dataSize];
        }
    }

    /**
     * Decompress the data received in the packet buffer.
     * 
     * @return Either the packet buffer or the decompress buffer if data is compressed
     * @exception IOException If error occurs during decompressing the input data
     * @see java.util.zip.Inflater
     */
    private byte[] decompress()
       throws IOException
    {
        // Uncompressed data is used straight from packetBuf without copying.
        byte[] buffer = packetBuf;
        
        if ( isCompressed() ) {
            try {
                if ( decompressBuf.length < getTotalVolume() ) {
                    decompressBuf = new byte[getTotalVolume()];
                }
                inflater.setInput(packetBuf, 0, getTotalCompressedVolume());
                inflater.inflate(decompressBuf, 0, getTotalVolume());
                // Reset so the next message starts a fresh inflate stream on the reused Inflater.
                inflater.reset();
                buffer = decompressBuf;
                trcMsg("Compressed size: " + getTotalCompressedVolume() + " / Datasize: " + getTotalVolume() + "\n");
            } catch (DataFormatException e) {
                errMsg("Error during inflating: "+e.getMessage());
                throw new IOException(e.getMessage());
            }
        }
        return buffer;
    }
    
    
	/**
	 * Reads a block into a buffer at specified offset for a specified size.
	 * @param buf Buffer to read to
	 * @param size Number of bytes to be read
	 * @return Buffer
	 * @exception IOException If the stream was be closed
	 */
	protected byte[] read(byte[] buf, int size)
		throws IOException
	{
		return readBlock(buf, 0, size);
	}

	/**
	 * Reads a block into a buffer
	 * @param buf Buffer to read to
	 * @return Buffer
	 * @exception IOException If the stream was be closed
	 */
	protected byte[] read(byte[] buf)
		throws IOException
	{
		return read(buf, buf.length);
	}

	/**
	 * Reads a requested amount of bytes into a buffer
	 * @param size Number of bytes to be read
	 * @return Buffer
	 * @exception IOException If the stream was be closed
	 */
	protected byte[] read(int size)
		throws IOException
	{
		return read(new byte[size]);
	}

	/**
	 * Reads one byte.
	 * @return Byte that has been read
	 * @exception IOException If stream was closed
	 */
	protected byte readByte()
		throws IOException
	{
        return read(byteBuf)[0]; 
	}

	/**
	 * Reads a character.
	 * @return Character that has been read
	 * @exception IOException If stream was closed
	 */
	protected char readChar()
		throws IOException
	{
		return (new String(read(charBuf), "ASCII")).charAt(0);
	}

	/**
	 * Reads a string.
	 * @param size Number of bytes to be read
	 * @return String that has been read
	 * @exception IOException If stream was closed
	 */
	protected String readString(int size)
		throws IOException
	{
        // Make sure the buffer is large enough
        if ( stringBuf.length < size ) {
            // stringBuf is shared by all string reads and only grows.
            stringBuf = new byte[size];
        }
        
		// read data into bytebuffer, convert to string, and truncate string
		// to the amount of bytes effectively read
		read(stringBuf, size);
		
		// Fixed-width fields are padded with NUL bytes; trailing NULs are trimmed but the first
		// byte is always kept, so a 25-byte field holding "ende" plus zeros yields "ende".
		size -= 1;
		while( size > 0 && stringBuf[size] == 0 ) {
			size--;
        }
        String s = new String( stringBuf,0, size + 1,"ASCII"); 

        return s;
	}

	/**
	 * Reads and discards a requested amount of bytes.
	 * @param size Number of bytes that should be discarded
	 * @exception IOException If stream was closed
	 */
	protected void discardData(long size)
		throws IOException
	{
        while ( size > 0 ) {
            int b = theStream.read();
            if ( b == -1 ) {
                throw new IOException("IpcBytePacketReader.discardData: Unexpected end of stream, missing bytes=" + size);
            }
            size--;
        }
	}

	/**
	 * Reads an integer from the stream.
	 * @return Integer value that has been read
	 * @exception IOException If I/O error occurs
	 */
	public int readNumber()
		throws IOException
	{
		int start = 0, end = 0, num = 0;
        
        read(numberBuf);

        // Numbers are 11-byte ASCII fields that may start with spaces and end at a NUL.
        while ( numberBuf[start] == 0x20 ) {
            start++;
        }
        end = start;
        while ( end < numberBuf.length && numberBuf[end] != 0x00 ) {
            end++;
        }
        String s = new String(numberBuf, start, end - start, "ASCII");

        // An unparsable field is logged and read as 0 instead of failing the packet.
        try {
			num= Integer.parseInt(s); 
		} catch( NumberFormatException e ) {
            errMsg("Illegal number " + s + " in input packet\n");
		}
		
		return num;
	}

    /**
     * Reads a packet header
     * @return Data volume of the received packet
     * @exception IOException If I/O error occurs
     */
    public int readHeader()
        throws IOException
    {
        // Field order is fixed: total size, data size, then a one-byte packet type.
        readNumber();  // Total packet size
        int dataSize = readNumber();
        
        // Get packet type and handoff reading of the header
        char packetType = readChar();
        setPacketType(packetType);
        
        AbstractIpcProtcolHeaderReader protocolReader;
        // 'H' and 'B' are version 1 packet types; any other type goes to the version 2 reader,
        // which rejects everything but 'P' and 'D'.
        if ( packetType == 'H' || packetType == 'B' ) {
            protocolReader = protocolReaderV1;
        } else {
            protocolReader = protocolReaderV2;
        }
        protocolReader.readHeader(dataSize);        
        
        if ( Trace.isDebugged(this) ) {
            dbgMsg("Received " + (packetType == 'H' ? "header" : "body") + " #" + getCurPacket() + "/" + getMaxPacket() + " with " + getVolume() + " bytes\n");
        }            
        return getVolume();
    }


	/**
	 * Reads a sequence of packets from connection and assembles a complete
	 * packet from them. The assembly of the packets depends on the content of
	 * the incomming data, wheather it is compressed or not. 
	 * A complete packet is ONE header and N body packets. The composition 
	 * of header and body packets will be done in the invariant area of the 
	 * packet buffer.
	 * @return Packet
	 * @exception IOException If I/O error occurs or the reader has been closed
	 */
	public synchronized EciPacket readPacket()
        throws IOException
    {
        // Synchronized so two callers cannot interleave the header and body reads of one message
        // on the shared stream and buffers.
        int offset = 0, volume = 0, packets = 0;
        long startTime = 0;

        
        if ( useStream ) {
            return readPacketAsStream();
        }
        
        if ( Trace.isDebugged(this) ) {
            startTime = System.currentTimeMillis();
        }

        if ( theStream == null ) {
            throw new IOException("Reader has been closed");
        }
        
		// read one packet
        volume = readHeader();
        // A message must begin with packet 1, which carries the function code and the sizes
        // resizePacketBuffer needs.
        if ( 1 != getPacketNum() ) {
            throw new IOException("Illegal packet number for first packet");
        }
        resizePacketBuffer();   // All info available by now.
        packets = getMaxPacketNum();
        trcMsg("Received '" + getFunCode() + "', " + packets + " packet(s) announced\n");
		while ( true ) {
			// read packet data
			readBlock(packetBuf, offset, volume);
			trcMsg("Read "+volume+" bytes from packet #"+getPacketNum()+"\n");
			// increment buffer offset
			offset += volume;
			
			if ( isComplete() ) {
                EciPar par = null;
                // Special handling of ende message as documented in the ECI specification
                if ( "ende".equals(getFunCode()) ) {
                    EciParBuffer parBuf = new EciParBuffer();
                    parBuf.add("ENDE");
                    parBuf.end();
                    par = new EciPar(parBuf);
                } else {
                    byte[] data = decompress();
                    if ( Trace.isDebugged(this) ) {
                        long curTime = System.currentTimeMillis();
                        if ( isCompressed() ) {
                            dbgMsg("Read zipped " + getTotalCompressedVolume() + "/" + getTotalVolume() + " bytes in " + (curTime - startTime) + " milisec.\n");
                        } else {
                            dbgMsg("Read " + getTotalVolume() + " bytes in " + (curTime - startTime) + " milisec.\n");
                        }
                    }
                    dumpBuffer("Read data", data, getTotalVolume());
                    par = new EciPar(new EciParBuffer(data, getTotalVolume(), getEncoding()));
                }
				return new EciPacket(getFunCode(), par);
            }
			volume = readHeader();
		}
	}

	/**
	 * Executes the handshake as read from incoming packet if we're a client and didn't exchange handshake data yet.
	 */
	public void upgrade()
	{
		// Skipped once the connection parameters report the handshake as complete, so it runs at
		// most once per connection.
		if ( !getConnectionParameters().isHandshakeComplete() ) {
			getConnectionParameters().executeHandshake(getHandshakeParameters());
		}
	}

    /**
     * Reads the «Waiting» packet that has been received from the server and is part of connection establishment.
     * This packet also contains the data needed for executing the handshake sequence.
     * 
     * @param packetSize  Packet size passed to the handshake parameters
     * @exception IOException  If I/O error occurs
     */
    public void readInitData(int packetSize)
        throws IOException
    {
        // A volume of at most 11 bytes holds no more than one number field, so no handshake values
        // follow and defaults are used. Constructor arguments are evaluated left to right, so the
        // three fields are read in stream order.
        if ( getVolume() > 11 ) {
            setHandshakeParams(new IpcConParams(readNumber(), packetSize, readNumber(), readNumber()) );
        } else {
            setHandshakeParams(new IpcConParams(1, packetSize, 0, 0) );
        }
    }
    
	private EciPacket readPacketAsStream()
		throws IOException
	{
        trcMsg("Reading packet as stream\n");
		long startTime = 0;
        
		if ( Trace.isDebugged(this) ) {
			startTime = System.currentTimeMillis();
		}
		// The par buffer reads the parameter data from the packet stream.
		EciParBuffer parBuf = new EciParBuffer(new IpcInputStream(this, theStream), getEncoding());
        // Special handling of ende message as documented in the ECI specification
        if ( "ende".equals(getFunCode()) ) {
            parBuf = new EciParBuffer();
            parBuf.add("ENDE");
            parBuf.end();
        }
		if ( Trace.isDebugged(this) ) {
			long curTime = System.currentTimeMillis();
			if ( isCompressed() ) {
				dbgMsg("Read "+getTotalCompressedVolume()+"/"+getTotalVolume()+" bytes from zipped stream in "+(curTime - startTime)+" milisec.\n");
			} else {
				dbgMsg("Read "+getTotalVolume()+" bytes from stream in "+(curTime - startTime)+" milisec.\n");
			}
		}

		return new EciPacket(getFunCode(), new EciPar(parBuf));
	}	
    /**
     * Closes this reader.
     * @exception IOException If I/O error occurs
     */
    public void close()
        throws IOException
    {
        // Closing twice does nothing; the null stream also makes a later buffered readPacket fail
        // with "Reader has been closed".
        if ( theStream != null ) {
            trcMsg("Closing reader\n");
            theStream.close();
            theStream = null;
            packetBuf = null;
        }
    }
    
	public String getRCSId()
	{
		return getClassRCSId();
	}

	public static String getClassRCSId()
	{
		return "$Id: IpcBytePacketReader.java,v 34.10 2007/08/17 14:36:43 devuser Exp $";
	}
    
    /**
     * Inner Class used for reading a version 1 connection
     * 
     */
    class IpcProtcolHeaderReaderV1
        implements AbstractIpcProtcolHeaderReader
    {
        /**
         * Reads the header of a packet read from the connection.
         * Supports connection protocol version 1.
         * @param dataSize Number of bytes sent with this packet
         * @exception IOException If I/O error occurs
         */
        public void readHeader(int dataSize)
            throws IOException
        {
            readNumber(); // flags
            setPacketSize(readNumber()); // max packet size
            setCurPacket(readNumber()); // current packet num
            setMaxPacket(readNumber()); // max packet num
            // The version 1 header ends with a 77-byte reserved area.
            discardData(77); // header reserved area
            
            // Read specific packet type header
            switch( getPacketType() ) {
                case 'B':   // Body packet
                    setVolume(dataSize);
                    // Body packets add to the running total started by the 'H' packet.
                    setTotalVolume(getTotalVolume() + dataSize);
                    break;
                case 'H':
                    // Read data header and then leave method. This way
                    // the data will be read as parameter data by the par
                    // buffer.
                    int dhSize = readNumber(); // data header size
                    setFunCode(readString(25));
                    setServerProgram(readString(21));
                    setClientProgram(readString(21));
                    // The data header is an 11-byte number plus 25 + 21 + 21 byte strings, 78
                    // bytes in all; a larger size means server info follows.
                    if ( dhSize > 78 ) {
                        char dataType = '\0';
                        setHasServerInfo(1);
                        dataType = readChar();
                        // Server info of type 'S' carries the handshake parameters
                        if ( dataType == 'S' ) {
                            // This number is skipped; the next four form the handshake parameters
                            // in argument order.
                            readNumber();
                            setHandshakeParams(
                                new IpcConParams(
                                        readNumber(),
                                        readNumber(),
                                        readNumber(),
                                        readNumber() ));
                        }
                    }
                    // The rest of the packet after the data header is parameter data: dataSize 500
                    // with dhSize 78 leaves 422 bytes.
                    setVolume( dataSize-dhSize );
                    // A header starts a new message, so totals from any earlier message are
                    // replaced, and version 1 never reports compression.
                    setTotalVolume(getVolume());
                    setCompressedVolume(0);
                    break;
                default:
                    throw new IOException("Illegal packet type +'" + getPacketType() + "'");
            }
        }
        
    }

    /**
     * Inner Class used for reading a version 2 connection
     * 
     */
    class IpcProtcolHeaderReaderV2
        implements AbstractIpcProtcolHeaderReader
    {
        /**
         * Reads the header of a packet read from the connection.
         * Supports connection protocol version 2.
         * @param dataSize Number of bytes sent with this packet
         * @exception IOException If I/O error occurs
         */
        public void readHeader(int dataSize)
            throws IOException
        {
            int dhSize = 0; // data header size
            
            // These two numbers are read only to keep the stream aligned.
            readNumber(); // packet number
            readNumber(); // total packet size
            setPacketSize(readNumber()); // max packet size
            setCurPacket(readNumber()); // current packet num
            setMaxPacket(readNumber()); // max packet num
            
            // Read specific packet type header
            switch( getPacketType() ) {
                // Data packets carry only their own volume; the totals come from the 'P' packet.
                case 'D':
                    setVolume(dataSize);
                    break;
                case 'P':
                    dhSize = readNumber(); // data header size
                    setFunCode(readString(25));
                    setServerProgram(readString(21));
                    setClientProgram(readString(21));
                    // Totals are announced here so packetBuf can be sized before any data arrives.
                    setTotalVolume(readNumber());
                    setCompressedVolume(readNumber());
                    setVolume( dataSize-dhSize );
                    break;
                default:
                    throw new IOException("Illegal packet type +'" + getPacketType() + "'");
            }
        }
        
    }
}
