/*
 * Accepts records whose repository class maps to the given table name, compared with
 * case-sensitive String.equals.
 */
package com.jalvono.er.util;

import com.jalvono.er.Record;

public class TableNameFilter
  extends AbstractRecordFilter
{
  private String theTableName;

  

  public TableNameFilter( String tableName )
  {
    theTableName = tableName;
  }

  
/************************
 * RecordFilter methods *
 ************************/
  
  public boolean accepts( Record rec )
  {
    // A record class with a null table name is rejected rather than throwing, since equals is
    // called on the stored name.
    return theTableName.equals( rec.getRepositoryClass().getTableName() );
  }

  public String getRCSId()
  {
    return TableNameFilter.getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: TableNameFilter.java,v 34.3 2007/02/20 13:16:51 devuser Exp $";
  }
}
