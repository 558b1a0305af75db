package com.jalvono.eci;

import com.jalvono.share.callable.CallableLoader;

/**
 * Loads the EciCallable for a function the server calls back, from a
 * package given by the caller. The class name is the function name with
 * its parts capitalized and the suffix "Callback": mes_wri is handled by
 * MesWriCallback, iwf_exi_edt by IwfExiEdtCallback.
 *
 * @see CallableLoader
 */
public class EciLoader extends CallableLoader<EciPar>
{
  /** Suffix of the callback class names. */
  public static final String CLASS_SUFFIX = "Callback";

  /**
   * Creates a loader for the callback classes of a package.
   *
   * @param sPackage the package of the callback classes
   */
  public EciLoader(String sPackage)
  {
    super(sPackage, null);
  }

  public String getName()
  {
    return "EciLoader";
  }

  /**
   * Gets the name of the class implementing the callback for a function.
   */
  protected String getClassName(String function)
  {
    StringBuffer buf = new StringBuffer();
    // Empty parts from leading or doubled underscores are skipped, so "mes__wri" also gives
    // MesWriCallback. Only the first letter of a part is raised; "MES_wri" gives MESWriCallback.
    for (String part : function.split("_"))
    {
      if (part.length() > 0)
        buf.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    // The suffix is appended before the name goes to CallableLoader.getClassName.
    return super.getClassName(buf.append(CLASS_SUFFIX).toString());
  }

  public String getRCSId()
  {
    return getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: EciLoader.java $";
  }
}
