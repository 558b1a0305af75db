package com.jalvono.eci;

import com.jalvono.share.callable.Callable;

/**
 * An ECI function that can be registered with an {@link EciCallableManager}
 * under its function name.
 *
 * @see AbstractEciCallable
 */
public interface EciCallable extends Callable<EciPar> {

  /**
   * Executes the ECI function.
   *
   * @param con       the connection the function is called on.
   * @param function  the function name.
   * @param par       the parameter of the function; may be null.
   *
   * @return the result of the function.
   *
   * @exception CallException  if the function fails.
   */
  EciPar callEci(EciServerConnection con, String function, EciPar par) throws CallException;
}
