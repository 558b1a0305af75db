/*
 * Narrows RepositoryClassFilter to records of one relation whose parent is the given entity
 * record; the inherited class check runs first, so the RelationRecord cast only sees records of
 * that class.
 */
package com.jalvono.er.util;

import com.jalvono.er.EntityRecord;
import com.jalvono.er.Record;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationRecord;

public class RelationFilter
  extends RepositoryClassFilter
{
  private EntityRecord theParent;

  public RelationFilter( Relation rel, EntityRecord parent )
  {
    super( rel );

    theParent = parent;
  }


/************************
 * RecordFilter methods *
 ************************/

  public boolean accepts( Record rec )
  {
    boolean accepted = super.accepts( rec );

    if ( accepted )
    {
      // Compared by reference, so an equal but distinct parent object is rejected.
      accepted = ( theParent == ( ( RelationRecord ) rec ).getParent() );
    }

    return accepted;
  }

  public String getRCSId()
  {
    return RelationFilter.getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id: RelationFilter.java,v 34.2 2007/02/20 13:16:51 devuser Exp $";
  }
}
