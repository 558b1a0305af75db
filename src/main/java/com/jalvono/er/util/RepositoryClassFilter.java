/*
 * Accepts a record exactly when its repository class equals the one given at construction;
 * RelationFilter builds its class check on this.
 */
package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RepositoryClass;

public class RepositoryClassFilter
  extends AbstractRecordFilter
{
  private RepositoryClass theClass;
  

  
  public RepositoryClassFilter( RepositoryClass aClass )
  {
    theClass = aClass;
  }

  
/************************
 * RecordFilter methods *
 ************************/
  
  public boolean accepts( Record rec )
  {
    // Equality is asked of the record's class, so a null class given at construction matches
    // nothing.
    return rec.getRepositoryClass().equals( theClass );
  }

  public String getRCSId()
  {
    return RepositoryClassFilter.getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: RepositoryClassFilter.java,v 34.3 2007/02/20 13:16:51 devuser Exp $";
  }
}
