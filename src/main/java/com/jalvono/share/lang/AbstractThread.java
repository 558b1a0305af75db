package com.jalvono.share.lang;

/**
 * The superclass of any class that run only as a thread.
 */
public abstract class AbstractThread 
  extends InterruptableThread 
{

  protected AbstractThread() 
  {
    super();
  }
  
  /**
   * The Runnable is handed unchanged to the InterruptableThread constructor.
   */
  public AbstractThread(Runnable parRunnable) 
  {
    super(parRunnable);
  }

}
