package com.jalvono.er.axalant;

import com.jalvono.share.callable.CallableParam;

/**
 * Usx-specific CallableParam; UsxCall extends it with name, type and list parsing.
 */
public class UsxParam extends CallableParam {

   /**
    * Protected default constructor.
    */
   protected UsxParam() {}

   public UsxParam(String sParam) { super(sParam); }

   /**
    * Returns the RCS Id of the class and allows traceability.
    */
   public String getRCSId() { return getClassRCSId(); }

   public static String getClassRCSId() { return "$Id: UsxParam.java,v 34.2 2006/01/20 18:04:08 devuser Exp $"; }

}
