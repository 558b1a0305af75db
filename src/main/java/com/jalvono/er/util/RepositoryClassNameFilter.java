/*
 * Matches records by the name of their repository class rather than the class object, so distinct
 * class objects with one name are treated alike.
 */
package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RepositoryClass;

public class RepositoryClassNameFilter
  extends AbstractRecordFilter
{
  private String theName;

  
  public RepositoryClassNameFilter( RepositoryClass aClass )
  {
    // The name is read once here; later changes to aClass do not alter what this filter accepts.
    theName = aClass.getName();
  }

  
/************************
 * RecordFilter methods *
 ************************/
  
  public boolean accepts( Record rec )
  {
    return theName.equals( rec.getRepositoryClass().getName() );
  }

  public String getRCSId()
  {
    return RepositoryClassNameFilter.getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: RepositoryClassNameFilter.java,v 34.3 2007/02/20 13:16:51 devuser Exp $";
  }
}
