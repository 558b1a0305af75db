package com.jalvono.eci;

/**
 * The class is an {@link AbstractEciCallable} 
 * that returns true for {@link #needsGui()}.
 */
public abstract 
class AbstractGuiEciCallable
extends AbstractEciCallable
{

/**
 * Every subclass inherits this constant answer unless it overrides needsGui itself.
 */
public
boolean
needsGui()
{
  return true;
}

}
