package com.jalvono.eci;

import com.jalvono.share.callable.CallableManager;

/**
 * A registry of {@link EciCallable}s by function name, which calls and
 * executes ECI functions for a connection.
 *
 * @see DefaultEciCallableManager
 */
public interface EciCallableManager extends CallableManager<EciPar> {

  /**
   * Executes an ECI function through the manager's executor.
   *
   * @param con       the connection the function is called on.
   * @param function  the function name.
   * @param par       the parameter of the function; may be null.
   *
   * @return the result holder of the execution.
   */
  EciCallableResult executeEci(EciServerConnection con, String function, EciPar par);

  /**
   * Calls an ECI function and waits for its result.
   *
   * @param con       the connection the function is called on.
   * @param function  the function name.
   * @param par       the parameter of the function; may be null.
   *
   * @return the result of the function.
   *
   * @exception CallException  if there is no such function or it fails.
   */
  EciPar callEci(EciServerConnection con, String function, EciPar par) throws CallException;
}
