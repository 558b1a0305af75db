package com.jalvono.eci;

import com.jalvono.share.callable.CallableResult;

/**
 * The result holder of an ECI function that is executed asynchronously.
 *
 * @see EciCon#execute(String,EciPar)
 * @see EciCallableManager#executeEci
 */
public class EciCallableResult extends CallableResult<EciPar> {

  /**
   * Adds no state; it only fixes the result type to EciPar.
   */
  public EciCallableResult() {
    super();
  }
}
