/*
 * Serializes outgoing packets onto an output stream as fixed-width ASCII fields. writePacket
 * converts a packet's parameters to bytes in the connection encoding and splits them into a first
 * packet plus as many follow-on packets as the per-type maximum volumes require. For each packet
 * it calls writeHeader and then copies that slice of data. writeHeader stores the function, packet
 * numbers and volume in the inherited state, then delegates to one of two inner header writers
 * chosen by the connection's protocol version; those writers read that state back through getters.
 * close drops the stream, after which writePacket fails and flush does nothing.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;

/**
 * EciPacket writer.
 */
class IpcBytePacketWriter
    extends AbstractIpcPacket
    implements IpcPacketWriter
{

    /**
     * Version 1 layout: the first packet is typed 'H' and carries a data header after the packet
     * header, later packets are typed 'B', and every packet carries seven 11-byte identity fields
     * for server, client and node.
     */
    class IpcProtcolHeaderWriterV1 implements AbstractIpcProtcolHeaderWriter {

        public void writeHeader(String sFunction, int iVolume, int iCurPacket,
                int iMaxPacket) throws IOException {
            if (iCurPacket==1) {
                // The first packet's size counts both header parts plus its data, e.g. header
                // lengths 120 and 80 with 300 data bytes give 500.
                setPacketSize(getPacketHeaderLength() + getDataHeaderLength() + iVolume);
                setTotalVolume(iVolume);
                setPacketType('H');
            } else {
                setPacketSize(getPacketHeaderLength() + iVolume);
                // Later packets add to the running total that the first packet started, so packets
                // must be written in order 1..n.
                setTotalVolume(getTotalVolume() + iVolume );
                setPacketType('B');
            }

            writeNumber(getPacketHeaderLength());
            // The second number is the volume following the packet header, which for the first
            // packet includes the data header.
            if (getPacketType()=='H')
                writeNumber(getDataHeaderLength() + iVolume);
            else
                writeNumber(iVolume);
            writeChar(getPacketType());
            writeNumber(77); // 'M'
            writeNumber(getPacketSize());
            // Packet numbers come from the state the outer writeHeader set, not from the
            // parameters.
            writeNumber(getCurPacket());
            writeNumber(getMaxPacket());

            writeString(getServerName(),11);
            writeString(getServerUID(),11);
            writeString(getServerPID(),11);
            writeString(getClientName(),11);
            writeString(getClientUID(),11);
            writeString(getClientPID(),11);
            writeString(getNodeName(),11);
            if (getPacketType()=='H') {
                writeNumber(getDataHeaderLength());
                writeString (sFunction,25);
                writeString(getServerProgram(),21);
                writeString(getClientProgram(),21);
                IpcConParams handshakeParams = getHandshakeParams();
                // The handshake record is appended only on the server side, only before the
                // handshake completes, and only when the proposed version is above 1.
                if (handshakeParams!=null
                 && !getConnectionParameters().isClientConnection()
                        && !getConnectionParameters().isHandshakeComplete()
                        && handshakeParams.getVersion()>1)
                {
                    //special packet definition for handshake
                    writeChar('S');
                    writeNumber(1); // number of records
                    // The record is four numbers: version, packet size, compression method and
                    // compression size.
                    writeNumber(handshakeParams.getVersion());
                    writeNumber(handshakeParams.getPacketSize());
                    writeNumber(handshakeParams.getCompressionMethod());
                    writeNumber(handshakeParams.getCompressionSize());
                }
            }
        }
    }

    /**
     * Version 2 layout types packets 'P' and 'D', writes the connection version right after the
     * type and has no identity fields; the first packet's data header ends with the total and
     * compressed volumes.
     */
    class IpcProtcolHeaderWriterV2 implements AbstractIpcProtcolHeaderWriter {

        public void writeHeader(String sFunction, int iVolume, int iCurPacket,
                int iMaxPacket) throws IOException {
            if (iCurPacket==1) {
                setPacketSize(getPacketHeaderLength() + getDataHeaderLength() + iVolume);
                setTotalVolume(iVolume);
                setPacketType('P');
            } else {
                setPacketSize(getPacketHeaderLength() + iVolume);
                setTotalVolume(getTotalVolume() + iVolume );
                setPacketType('D');
            }

            writeNumber(getPacketHeaderLength());
            if (getPacketType()=='P')
                writeNumber(getDataHeaderLength() + iVolume);
            else
                writeNumber(iVolume);
            writeChar(getPacketType());
            writeNumber(getConnectionParameters().getVersion());

            writeNumber(77); // 'M'
            writeNumber(getPacketSize());
            writeNumber(getCurPacket());
            writeNumber(getMaxPacket());

            if (getPacketType()=='P') {
                writeNumber(getDataHeaderLength());
                writeString(sFunction, 25);
                writeString(getServerProgram(), 21);
                writeString(getClientProgram(), 21);
                // On the first packet the total volume is the one set just above, equal to
                // iVolume.
                writeNumber(getTotalVolume());
                writeNumber(getCompressedVolume());
            }
        }
    }

    private OutputStream theStream;
    /**
     * Both header writers are inner instances sharing this writer's state and stream; one is
     * picked on each writeHeader call.
     */
    private AbstractIpcProtcolHeaderWriter protocolWriterV1 = new IpcProtcolHeaderWriterV1();
    private AbstractIpcProtcolHeaderWriter protocolWriterV2 = new IpcProtcolHeaderWriterV2();

    IpcBytePacketWriter(String node, String partner, String id, String enc, OutputStream stream)
      throws UnknownHostException
    {
        super(node, partner, id, enc);
        theStream = stream;
    }

    public void setServerId(String id) {
        setServerProgram(id);
    }

    public void setClientId(String id) {
        setClientProgram(id);
    }

    public void upgrade(IpcPacketReader r) {
        if (!r.getConnectionParameters().isHandshakeComplete()) {
            getConnectionParameters().executeHandshake(r.getHandshakeParameters());
        }
    }

    public void setHandshakeParameters(IpcConParams p) {
        setHandshakeParams(p);
    }

    public void writeHeader(String sFunction, int iVolume, int iCurPacket,
      int iMaxPacket) throws IOException
    {
        // State must be stored before delegating, because the inner writers read packet numbers
        // and volume back through the getters.
        setFunCode(sFunction);
        setCurPacket(iCurPacket);
        setMaxPacket(iMaxPacket);
        setVolume(iVolume);
        AbstractIpcProtcolHeaderWriter protocolWriter = null;
        // Any version other than 1 uses the version 2 layout.
        if (getConnectionParameters().getVersion()==1)
            protocolWriter = protocolWriterV1;
        else
            protocolWriter = protocolWriterV2;

        protocolWriter.writeHeader(sFunction,iVolume,iCurPacket,iMaxPacket);

        if (Trace.isTraced(this)) {
            trcMsg("Wrote packet "
              + ((getPacketType() == 'H') ? "header" : "body")
              + " #" + getCurPacket() + "/" + getMaxPacket()
              + " with " + iVolume + " bytes\n");
        }
    }

    void writeChar(char c) throws IOException {
        theStream.write(c);
    }

    void writeBytes(byte[] b, int off, int len) throws IOException {
    	theStream.write(b, off, len);
    }

    /**
     * Writes a zero-terminated string, using ASCII encoding.
     */
    void writeString(String s) throws IOException {
        if (s == null)
            s = "<null>";
        theStream.write(s.getBytes("ASCII"));
        theStream.write(0);
    }

    /**
     * Writes a string of fixed width, using ASCII encoding, truncated if
     * needed and padded with zeros.
     */
    void writeString(String s, int len) throws IOException {
        if (s == null)
            s = "<null>";
        int iLen = s.length();
        // One byte is always kept for a terminator: with len 11, a 14-character string writes its
        // first 10 chars and one zero, while "abc" writes 3 chars and 8 zeros, 11 bytes either
        // way.
        if (iLen >= len)
            iLen = len-1;
        theStream.write(s.getBytes("ASCII"), 0, iLen);
        for (int i=iLen; i < len; i++)
            theStream.write(0);
    }

    /**
     * Writes a number right-aligned with leading spaces to 10 characters,
     * as zero-terminated string.
     */
    public void writeNumber(int iNum) throws IOException {
        String sNum = String.valueOf(iNum);
        int iLen = sNum.length();
        // Pads to 10 characters before the terminator: 4096 gets 6 spaces, then "4096" and a zero,
        // 11 bytes in all; text of more than 10 characters gets no padding.
        for (int iSpace=1; iSpace < 11-iLen; iSpace++)
            theStream.write(' ');
        writeString(sNum);
    }

    /**
     * Sends a packet, split into a header packet and as many body packets
     * as needed.
     */
    public void writePacket(EciPacket oPacket) throws IOException {
        // close sets the stream to null, so a closed writer rejects further packets here.
        if (theStream == null)
            throw new IOException("Writer has been closed");

        int iCurPacket = 0;
        int iVolume = 0;
        int iMaxPacket = 1;
        EciPar oPar = oPacket.getPar();
        // The whole parameter block is converted up front so its byte length can decide the split.
        byte[] abData = oPar.toNative(this.getEncoding());
        int iDataLen = abData.length;

        int iMaxHeaderVolume = getMaxVolume('H');
        int iMaxBodyVolume = getMaxVolume('B');

        // determine number of packets
        if (iDataLen > iMaxHeaderVolume) {
            int iBytesLeft = iDataLen - iMaxHeaderVolume;
            iMaxPacket += (iBytesLeft / iMaxBodyVolume);
            if (iBytesLeft % iMaxBodyVolume != 0)
                iMaxPacket++;
        }

        if (Trace.isTraced(this))
        	trcMsg("Sending '" + oPacket.getFunction() + "' with "
              + iDataLen + " bytes in " + iMaxPacket + " packet(s)\n");

        // send packets
        int iStart = 0;
        iVolume = iMaxHeaderVolume;
        // Each pass sends the smaller of the remaining bytes and the limit: 300, then 400, then
        // the last 300 in the example above; with no data a single header with volume 0 is sent.
        while (++iCurPacket <= iMaxPacket) {
            if (iDataLen < iVolume)
                iVolume = iDataLen;
            writeHeader(oPacket.getFunction(), iVolume, iCurPacket, iMaxPacket);
            if (iVolume > 0) {
            	dumpBuffer("Writing data", abData, abData.length);
            	writeBytes(abData, iStart, iVolume);
            }
            // iStart walks through abData so each packet writes the next slice.
            iStart += iVolume;
            iDataLen -= iVolume;
            iVolume = iMaxBodyVolume;
        }
        // A single flush after the last packet pushes all of them out together.
        flush();
    }

    /**
     * Synchronized, and a no-op once the writer is closed.
     */
    public synchronized void flush() throws IOException {
        if (theStream != null) {
            trcMsg("Flushing writer\n");
            theStream.flush();
        }
    }

    public void close() throws IOException {
        if (theStream != null) {
            trcMsg("Closing writer\n");
            theStream.close();
            // Nulling the stream makes a second close do nothing and lets writePacket and flush
            // detect the closed state.
            theStream = null;
        }
    }

}
