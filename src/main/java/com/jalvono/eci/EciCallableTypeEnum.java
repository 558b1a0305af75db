package com.jalvono.eci;

import com.jalvono.share.callable.CallableTypeEnum;

/**
 * Calling conventions of ECI callables.
 *
 * @see EciCallable
 * @see AbstractEciCallable#getType()
 */
public class EciCallableTypeEnum extends CallableTypeEnum {

   /**
    * Protected, so further types come only from subclasses; ARGS_ECIPAR uses value 100.
    */
   protected EciCallableTypeEnum(int value, String name) { super(value, name); }

   /**
    * Type of callables that take an {@link EciPar} argument.
    */
   public static final EciCallableTypeEnum ARGS_ECIPAR = new EciCallableTypeEnum(100, "EciPar argument");

}
