package com.jalvono.plmapi.session.adapter;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Server-side store of the PLM API sessions: per session id, a map of named
 * attributes (the connectors of the session under their connection ids, the
 * time of the last call, ...). <code>PlmApiConnectorUtil</code> reads and
 * writes it, synchronized on the adapter.
 */
public class PlmApiServerSessionAdapter
{
  /**
   * Hashtable locks each single call only. A check followed by an action, such as isContains then
   * get, stays consistent only when callers hold the adapter's own lock.
   */
  private Hashtable<String, HashMap<String, Object>> mSessions = new Hashtable<String, HashMap<String, Object>>();

  /**
   * @param sessionId the session id
   * @return whether the session has attributes
   */
  public boolean isContains( String sessionId )
  {
    // The null check is needed because Hashtable throws NullPointerException for a null key.
    return sessionId != null && mSessions.containsKey( sessionId );
  }

  /**
   * @param sessionId the session id
   * @param name the attribute name
   * @return whether the session holds the attribute
   */
  public boolean isContains( String sessionId, String name )
  {
    HashMap<String, Object> attributes = isContains( sessionId ) ? mSessions.get( sessionId ) : null;
    return attributes != null && attributes.containsKey( name );
  }

  /**
   * @param sessionId the session id
   * @return the attributes of the session (a <code>HashMap&lt;String,Object&gt;</code>), or null
   */
  public Object get( String sessionId )
  {
    return sessionId == null ? null : mSessions.get( sessionId );
  }

  /**
   * @param sessionId the session id
   * @param attributes the attributes of the session
   */
  public void set( String sessionId, HashMap<String, Object> attributes )
  {
    // Hashtable rejects null keys and null values, so a null session id or null attributes throws
    // NullPointerException.
    mSessions.put( sessionId, attributes );
  }

  /**
   * @return the session ids (an <code>Enumeration&lt;String&gt;</code>)
   */
  public Object getKeys()
  {
    // Callers should walk this enumeration while holding the adapter lock, so that no other thread
    // changes the table at the same time.
    return mSessions.keys();
  }

  /**
   * @param sessionId the session whose attributes are dropped
   */
  public void remove( String sessionId )
  {
    if ( sessionId != null )
    {
      mSessions.remove( sessionId );
    }
  }
}
