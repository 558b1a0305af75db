package com.jalvono.eci;

/**
* A generic ECI packet.
*/
public class EciPacket {
  private String  theFunction;
  private EciPar  thePar;

  /**
   * Constructs an ECI packet
   * @param function The specified function
   * @param par An already prepared parameter block, maybe null
   */
  public EciPacket(String function, EciPar par) {
    theFunction = function;
    // A null block is replaced by an empty one, so getPar never returns null.
    if (par == null) {
      par = new EciPar();
    }
    thePar = par;
  }
  /**
   * Constructs a packet with a single string parameter
   * @param function The specified function
   * @param param An additional parameter, maybe null
   */
  public EciPacket(String function, String param) {
    EciParBuffer parBuf = new EciParBuffer();
    // With a null param the buffer stays empty and end is not called, giving a packet without
    // parameters.
    if (param != null) {
      parBuf.add(param);
      parBuf.end();
    }
    theFunction = function;
    thePar = new EciPar(parBuf);
  }

  /**
   * Constructs a packet without additional parameters
   * @param function The specified function
   */
  public EciPacket(String function) {
    // The cast is needed because a bare null would match both the EciPar and the String
    // constructor and not compile.
    this(function, (String)null);
  }

  /**
   * Queries the function associated with the packet
   * @return A string containing the function
   */
  public String getFunction() {
    return theFunction;
  }

  /**
   * Queries the parameter block associated with the packet
   * @return The corresponding parameter block
   */
  public EciPar getPar() {
    return thePar;
  }
  public String toString() {
    return theFunction +"[par=\n"+ thePar +"]\n";
  }
}
