/*
 * Connects Java callers to an ECI server through a native JNI library. The constructor loads the
 * library once per JVM, calls eciInit and then eciConnect with its own copy of the connection
 * parameters, and throws a ConnectionException if either returns nonzero. Each call encodes the
 * input EciPar with the current encoding, passes it to eciCall, and rebuilds the reply from
 * yaRetPar and sRetCode into an EciPacket. A static counter shared by all instances decides when
 * close also calls eciExit.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class NativeClient implements EciProtocolHandler
{
// members 
    private EciConParams theParams;

    // Shared by all instances, the native library is loaded only once.
    private static int     theInitCount = 0;
    /**
     * Passed to eciInit on every construction; nothing in this class changes it.
     */
    private static int     theDebugMask = 1;
    /**
     * Set once any candidate library loads, so the loading loop is skipped for every later
     * instance in the same JVM.
     */
    private static boolean theLibLoadedFlag = false;

    /**
     * No Java statement in this class assigns lHeader or sRetCode; call reads sRetCode after
     * eciCall returns.
     */
    private long   lHeader   = 0;
    private String sRetCode;
    /**
     * call clears this to null after parsing it, so the null check there detects a call that
     * produced no new reply.
     */
    private byte[] yaRetPar  = null;
    /**
     * Holds the latest native return code from eciInit, eciConnect or eciCall, where 0 means
     * success; getLastErr exposes it.
     */
    private int    theLastErr = 0;

//=========================================================================
    // Load order, hopefully first is best
    private final static String[] NATIVE_LIBS = { 
        "epclt_eci"
    };

//=========================================
/** Loads the native library if needed and connects with the given
*    parameters; throws a ConnectionException on failure.
*/
//=========================================
    public NativeClient(EciConParams oParams, int iTimeout)
        throws SecurityException // Thrown by System.loadLibrary
    {
        enter(null, "Params=[" + oParams + ", timeout=" + iTimeout);

        // Works on a clone, so setEncoding on this client changes the clone and not the object the
        // caller passed in.
        this.theParams = (EciConParams)oParams.clone();
    
        // Load the native library lazily, trying each candidate in order.
        for (int i = 0; !theLibLoadedFlag && (i < NATIVE_LIBS.length); i++) {
            try {
                // An UnsatisfiedLinkError moves on to the next candidate; any other Throwable is
                // traced and the loop also continues. If no candidate loads, the flag stays false
                // and construction fails below.
                System.loadLibrary(NATIVE_LIBS[i]);
                theLibLoadedFlag = true;
            }
            catch (UnsatisfiedLinkError e) {
                // try next library
            }
            catch (Throwable t) {
                Trace.printStackTrace(this, t);
            }
        }
    
        if (!theLibLoadedFlag) {
            ConnectionException ce = 
                new ConnectionException("Could not load native ECI library");
            leave(null, ce);
            throw ce;
        }
    
        // Incremented before eciInit so each constructed client pairs with one decrement in close.
        // For example, two open clients give a count of 2, and the first close leaves the library
        // initialised.
        theInitCount++;
        // eciConnect runs only when eciInit returns 0; otherwise the init code stays in theLastErr
        // and is reported by the check below.
        if (0 == (this.theLastErr = eciInit(theDebugMask)))
        {
            this.theLastErr = this.eciConnect(
                this.theParams.theConnType.getInt(),
                this.theParams.theNode,
                this.theParams.theResource,
                this.theParams.thePartnerId,
                this.theParams.theId
            );
        }
        if (this.theLastErr != 0) {
            ConnectionException ce =
                new ConnectionException("eciConnect returned "+this.theLastErr);
            leave(null, ce);
            throw ce;
        }
        leave(null, "");
    } // NativeClient()

    //=========================================================================
    public ConTypeEnum getConnType() {
        return this.theParams.getConnType();
    } // getConnType()

    //=========================================================================
    public IpcConParams getProtocolParameters() {
        // Returns the same fixed protocol parameters whatever the connection settings are.
        return (new IpcConParams(1,0,0,0));
    } // getProtocolParameters()

    //=========================================================================
    public boolean isThreadSafe() {
        return false;
    } // isThreadSafe()

    //=========================================================================
    public String getEncoding() {
        return this.theParams.getEncoding();
    } // getEncoding()

    //=========================================================================
    public int getLastErr() {
        return this.theLastErr;
    } // getLastErr()

    //=========================================================================
    public void setEncoding(String sEnc)
        throws UnsupportedEncodingException
    {
        enter("setEncoding", "enc="+sEnc);
        this.theParams.setEncoding(sEnc);
        leave("setEncoding", "");
    } // setEncoding()

    //=========================================================================
    public void setTimeout(int iTimeout) {
        // The timeout value is ignored; only a trace message is written.
        this.trcMsg("Timeout not supported for native connections\n");
    } // setTimeout()

    //=========================================================================
    public EciPacket call(String sFuncName)
        throws IOException, IllegalStateException
    {
        // Convenience overload that sends an empty parameter table.
        return this.call(sFuncName, new EciPar());
    } // call()

    //=========================================================================
    /** Call the ECI function <i>sFuncName</i> with the parameters <i>oInPar</i>.
     *  @param sFuncName The function we want to call on the eServer
     *  @param oInPar    The arguments to pass to this function, has to be a valid
     *                   EciPar object.
     *  @return An EciPacket which contains the return code and the return
     *          parameter table.
    **/
    //=========================================================================
    public EciPacket call(String sFuncName, EciPar oInPar) 
        throws CallException, IOException, IllegalStateException
    {
        EciPar oRetPar = null;
        EciPacket oRetPack = null;
    
        if (Trace.isDebugged(NativeClient.class)) {
            if (oInPar.getParNum() > 0)
                enter("call", sFuncName);
            else
                enter("call", sFuncName+"\n"+oInPar);
        }
    
        // A nonzero native result becomes a CallException that carries both sRetCode and the
        // numeric code.
        if (0 != (this.theLastErr = this.eciCall(sFuncName, oInPar.toNative(getEncoding())))) {
            throw (new CallException("eciCall returned "+this.sRetCode, this.theLastErr));
        }
        if (yaRetPar == null) {
           throw (new CallException("Strange: return parameter is NULL\n"));
        }
        else {
            try {
                // Decodes the reply with the same encoding used for the request. An unsupported
                // encoding is only traced, which leaves oRetPar null.
                oRetPar = new EciPar(new EciParBuffer(yaRetPar, getEncoding()));
                yaRetPar = null;
            }
            catch (UnsupportedEncodingException e) {
                Trace.printStackTrace(e);
            }
        }
    
        oRetPack = new EciPacket(sRetCode, oRetPar);
        leave("call", oRetPack.getFunction() + " with " +
            oRetPar.getParNum() + " parameter rows"
        );
        return (oRetPack);
    } // call()

    //=========================================================================
    public void close() {
    
        // Disconnects this instance before the shared counter is touched.
        this.eciClose();
            
        // The greater-than-zero guard keeps the count from going below zero when close runs more
        // times than constructors did. eciExit runs when the last counted client closes.
        if ((theInitCount > 0) && 
            (--theInitCount==0))
        {
            eciExit();
        }
    } // close()

    //=========================================================================
    // Native functions
    //=========================================================================
    public static native int eciInit(int debug);
    public static native int eciExit();
    public        native int eciConnect(int iType, String sNode, String sResource, String sPartnerId, String sId);
    public        native int eciClose();
    public        native int eciCall(String sFunction, byte[] yaParam);
    public        native int eciWin(String sCookies);

    //=========================================================================
    // other helper functions 
    //=========================================================================
    protected void errMsg(String sMsg)              { Trace.errMsg(this, sMsg)        ; }
    /**
     * These helpers forward to Trace with this instance as the source, so the messages are
     * attributed to this client.
     */
    protected void dbgMsg(String sMsg)              { Trace.dbgMsg(this, sMsg)        ; }
    protected void trcMsg(String sMsg)              { Trace.trcMsg(this, sMsg)        ; }
    protected void enter (String sMethod, String sParams)        { Trace.enter (this, sMethod, sParams); }
    protected void leave (String sMethod, String sMsg)           { Trace.leave (this, sMethod, sMsg)   ; }
    protected void leave (String sMethod, Exception ex)          { Trace.leave (this, sMethod, ex)     ; }

//=========================================================================
// RCS Tracking
//=========================================================================
    public String getRCSId() { return NativeClient.getClassRCSId(); }
    /**
     * Returns a fixed revision identifier string that is the same for all instances.
     */
    public static String getClassRCSId()
    { return "$Id: NativeClient.java,v 34.5 2007/04/17 16:21:41 dev Exp $"; }
} // NativeClient
