package com.jalvono.er.util;

import com.jalvono.er.Record;
import com.jalvono.er.RecordCollection;
import com.jalvono.er.RecordFilter;
import com.jalvono.share.trace.Trace;

/**
 * An abstract implementation of the RecordFilter interface. This simply
 * provides default implementation of the filter method.
 */
public abstract class AbstractRecordFilter implements RecordFilter
{
  //===========================================================================
  // RecordFilter Methods
  //===========================================================================
  /**
   * Create a new Record Collection of all Records from another Record Collection accepted by this Filter. No
   * new Records are created.
   * 
   * @param records
   *          The source Records.
   * @return The accepted Records.
   */
  public RecordCollection filter(RecordCollection records)
  {
    // newInstance gives the same collection type as the source, so ordering and duplicate handling
    // follow the source.
    RecordCollection result = records.newInstance();

    // Accepted records are pulled lazily through the filter. The same Record objects are added;
    // nothing is copied.
    result.addAll(records.records(this));
    // The result carries the source's QuerySelection unchanged, not one describing the filtered
    // subset.
    result.setQuerySelection(records.getQuerySelection());
    return result;
  }

  /**
   * Create a new array of all Records from another array accepted by this Filter. No
   * new Records are created.
   * 
   * @param records
   *          The source Records.
   * @return The accepted Records.
   */
  public Record[] filter(Record[] records)
  {
    RecordCollection result = new RecordArray();

    // A null array throws NullPointerException. An empty array yields an empty result.
    for (Record record : records)
    {
      // Null entries are dropped silently. Only rejected records are traced.
      if (record != null)
      {
        if (accepts(record))
          result.add(record);
        else
          trcMsg("Record " + record.getSignature() + " filtered out\n");
      }
    }
    // The result keeps the source order and is shorter than the input when anything was dropped.
    return result.toArray(new Record[result.size()]);
  }
  
  //===========================================================================
  // RCSObject Methods
  //===========================================================================
  /**
   * @return The file revision.
   */
  public String getRCSId()
  {
    return getClassRCSId();
  }

  /**
   * @return The class revision.
   */
  public static String getClassRCSId()
  {
    return "$Id: AbstractRecordFilter.java,v 34.5 2007/02/20 13:16:51 devuser Exp $";
  }

  //===========================================================================
  // Internal Trace Methods
  //===========================================================================
  protected void fatalMsg(String sMsg)
  {
    // Each helper passes this, so Trace attributes the message to the concrete filter class.
    Trace.fatalMsg(this, sMsg);
  }

  protected void errMsg(String sMsg)
  {
    Trace.errMsg(this, sMsg);
  }

  protected void warnMsg(String sMsg)
  {
    Trace.warnMsg(this, sMsg);
  }

  protected void infoMsg(String sMsg)
  {
    Trace.infoMsg(this, sMsg);
  }

  protected void trcMsg(String sMsg)
  {
    Trace.trcMsg(this, sMsg);
  }

  protected void dbgMsg(String sMsg)
  {
    Trace.dbgMsg(this, sMsg);
  }

  protected void enter(String sMethod, String params)
  {
    Trace.enter(this, sMethod, params);
  }

  protected void leave(String sMethod, String sMsg)
  {
    Trace.leave(this, sMethod, sMsg);
  }

  protected void leave(String sMethod, Exception exception)
  {
    Trace.leave(this, sMethod, exception);
  }

  protected boolean isTraced()
  {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged()
  {
    return Trace.isDebugged(this);
  }
}
