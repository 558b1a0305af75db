package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is the reference implementation of the
 * <code>com.jalvono.eci.EciResultSet</code> interface.
 *
 * <p>
 * The result set holds a list of column names and one list of values for
 * each row. The column names are mapped to indices into the value lists,
 * which allows columns to be added to the result set later on (see
 * <code>merge()</code>).
 *
 * @see com.jalvono.eci.EciResultSet
 * @see com.jalvono.eci.EciResultRow
 */

public class EciResultSetImpl
	implements EciResultSet
{
  
  /**
   * The EciPar from which the result set was retrieved, if any.
   */
  
  private EciPar theEciPar;
  
  /**
   * The index into the EciPar's lists at which the values of the resultset
   * stored.
   */
  
  private int theValueIndex;
  
  
  /**
   * The names of the values.
   * The names are mapped to indices into the string lists which are
   * held in the theValueArray. The indices are used to extract values
   * for a given name. The mapping makes it possible to add values to the
   * result set after they have been determined (e.g. constants).
   */

  private StringList theNames;
  
  
  /**
   * This array holds a list of values for each row in the result.
   * The list for each row should contain as many values as there are
   * names in <code>theNames</code>. This ensures that the order of values
   * in a row matches up with the list of names.
   * The array contains one entry for each values row.
   * The lists are mutable and thus allow the clients to overwrite values (e.g.
   * constants) internally.
  */
  
  private StringList[] theValueArray;
  
  
  /**
   * The HashMap allows the result set to associate column names to integer
   * indices into the value lists. The indices make it easy to find values in
   * the array of string lists.
   */
  
  private HashMap<String, Integer> theIndices;
  
  
  /**
   * The number of rows in this result set. This is equal to the count of
   * value rows.
   */
  
  private int theRowCount;
  
  
  /**
   * Current row in the result set.
   */
  
  private int theCurrentRow;
  
  
  /**
   * Singleton instance of the empty result set.
   */
  
  private static EciResultSet emptySet;
  
  
  //**************************************************************************
  //
  // Constructors
  //
  //**************************************************************************
  
  
  /**
   * Constructs an empty result set.
   */
  
  public EciResultSetImpl () {
    theRowCount = 0;
    // -1 marks that there is no current row, the same as a list-based set built with rowCount 0.
    theCurrentRow = -1;
    theNames = new StringArray();
    // A zero-length array lets the row loops in addColumn and mergeColumn run zero times.
    theValueArray = new StringArray[0];
  }
  
  
  /**
   * Constructor to wrap names and a list of values in an EciResultSet
   * instance. The contents of the parameters are not copied, but simply
   * referenced. If this is not acceptable, pass a clone.
   * <p>
   * The names and values parameters should be mutable StringArray objects
   * in order to allow the clients to add new data to the result set.
   */
  
  public EciResultSetImpl (StringList names, StringList values)
    throws IllegalArgumentException
  {
    // Each name needs exactly one value, or a lookup by name could index past the end of the row.
    // addColumn keeps this rule by giving every row a new slot.
    if (names.size() != values.size()) {
      throw new IllegalArgumentException("Names and values don't match");
    }
    theNames = names;
    theRowCount = 1;
    // theRowCount is always 1 here, so the cursor starts at 0.
    theCurrentRow = (theRowCount > 0) ? 0 : -1;
    theValueArray = new StringList[1];
    // The caller's list is held as it is, so addColumn and mergeColumn write into it.
    theValueArray[0] = values;
  }
  
  
  /**
   * Constructs a result set based on a given EciPar instance. The column
   * names are taken from the list at index <code>names</code>, the value
   * rows from the <code>rowCount</code> lists starting at
   * <code>firstValueIndex</code>.
   * 
   * @param	par the EciPar that holds the return data.
   * @param names the index of the EciPar that holds the column names.
   * @param firstValueIndex the index of the first string list
   * in the EciPar that holds result rows.
   * @param rowCount the number of rows (i.e. string lists that hold
   * values) that can be parsed from the EciPar.
   *
   * @throws IllegalArgumentException if rowCount is too high and the EciPar
   * does not hold the given amount of rows.
  */
  
  public EciResultSetImpl
    (EciPar par, int names, int firstValueIndex, int rowCount)
    throws IllegalArgumentException
  {
    // names is an index into the EciPar, not a count. For example, names 0, firstValueIndex 1 and
    // rowCount 3 use list 0 for the names and lists 1, 2 and 3 as rows.
    this (par, par.getList(names), firstValueIndex, rowCount);
  }
  
  
  /**
   * Constructor for a result set that holds the contents of
   * an EciPar. The names are already known to be in a given StringList.
   * Neither the list of names nor the value lists of the EciPar are
   * copied, they are simply referenced.
   */
  
  public EciResultSetImpl
    (EciPar par, StringList names, int valueIndex, int rowCount)
    throws IllegalArgumentException
  {
    theEciPar = par;
    theNames = names;
    theValueIndex = valueIndex;
    theRowCount = rowCount;
    // A negative rowCount throws NegativeArraySizeException here, before the try.
    theValueArray = new StringList[rowCount];
    theCurrentRow = (rowCount > 0) ? 0 : -1;
    try {
      StringList vlist;
      for (int i=0; i<rowCount; i++) {
        // Only the local copy advances, so theValueIndex keeps the first index for
        // getFirstUnusedIndex.
        vlist = par.getList(valueIndex++);
        theValueArray[i] = vlist;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      errMsg ("Illegal row count: " + e.getMessage() + "\n");
      throw new IllegalArgumentException ("Illegal row count");
    }
  }
  
  
  //**************************************************************************
  //
  // Private methods
  // 
  //**************************************************************************
  
  
  /**
   * Build a HashMap that maps names of columns to integer indices into the
   * vector of values contained in a result set.
  */
  
  private void buildIndices() {
    // If a name occurs twice, the later index overwrites the earlier one in the map.
    theIndices = new HashMap<String, Integer>();
    int index = 0;
    for (String s: theNames) {
      theIndices.put (s, index++);
    }
  }
  
  
  /**
   * Build indices if necessary.
  */
  
  synchronized private void checkIndices() {
    // The map is built only once. Names added to theNames other than through addColumn after that
    // are not found by name.
    if (theIndices == null) {
      buildIndices();
    }
  }
  
  
  /**
   * Add a column to the vector of names and the lists of values.
   */
  
  synchronized protected int addColumn(String aColumnName) {
    // The map has to exist before the put below.
    checkIndices();
    int index = getColumnIndex(aColumnName);
    // An existing column keeps its index, so merging the same name again overwrites values instead
    // of adding a second column.
    if (index == NO_SUCH_COLUMN) {
      theNames.add(aColumnName);
      index = theNames.size() - 1;
      theIndices.put(aColumnName, index);
      for(int i = 0; i < theRowCount; i++) {
        // Every row gets a null slot so that it stays as long as theNames. The new column reads
        // null until a merge fills it.
        theValueArray[i].add(null);
      }
    }
    return index;
  }

  
  //**************************************************************************
  //
  // Import from com.jalvono.eci.EciResultSet
  //
  //**************************************************************************
  
  
  /* JAVADOC: INHERIT */
  
  public EciPar getEciPar() {
    return theEciPar;
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int getFirstUnusedIndex() {
    // For example, theValueIndex 5 with 3 rows gives 8, and with no rows gives 4. The list-based
    // constructors leave theValueIndex at 0, so one row gives 1.
    return getRowCount() == 0 ?
      theValueIndex - 1 : theValueIndex + getRowCount();
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int size() {
    return getRowCount();
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int getRowCount() {
    return theRowCount;
  }
  
  
  /* JAVADOC: INHERIT */
  
  public boolean isEmpty() {
    // A set with rows but no columns also counts as empty.
    return getRowCount() == 0 || getColumnCount() == 0;
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int getColumnCount() {
    return (theNames == null) ? 0 : theNames.size();
  }
  
  
  
  /* JAVADOC: INHERIT */
  
  synchronized public void setCurrentRow (int aRowNumber)
    throws NoSuchElementException
  {
    // Valid rows are 0 to rowCount - 1. On an empty set every index throws, so firstRow throws
    // too.
    if (aRowNumber < 0 || aRowNumber >= getRowCount()) {
      throw new NoSuchElementException
        ("No row at index " + aRowNumber);
    }
    theCurrentRow = aRowNumber;
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int getCurrentRow() {
    return theCurrentRow;
  }
  
  
  /* JAVADOC: INHERIT */
  
  synchronized public boolean hasNext() {
    return getCurrentRow() < getRowCount();
  }
  
  
  /* JAVADOC: INHERIT */
  
  synchronized public void firstRow() throws NoSuchElementException {
    setCurrentRow (0);
  }
  
  
  /* JAVADOC: INHERIT */
  
  synchronized public void nextRow() throws NoSuchElementException {
    if (!hasNext()) {
      throw new NoSuchElementException("No more rows");
    }
    theCurrentRow++;
  }
  
  
  /* JAVADOC: INHERIT */
  
  public RowIterator rows() {
    return new RowIterator (this);
  }
  
  
  /* JAVADOC: INHERIT */
  
  public Iterator<StringList> iterator() {
    return new RowIterator (this);
  }


  /* JAVADOC: INHERIT */
  
  public StringIterator names() {
    return theNames.stringIterator();
  }
  
  
  /* JAVADOC: INHERIT */
  
  public int getColumnIndex (String aColumnName) {
    checkIndices();
    Integer index = theIndices.get (aColumnName);
    return (index == null) ? NO_SUCH_COLUMN : index.intValue();
  }
  
  
  /* JAVADOC: INHERIT */
  
  public String getColumnName(int aColumnIndex)
    throws ArrayIndexOutOfBoundsException
  {
    if (aColumnIndex < 0 || aColumnIndex >= getColumnCount()) {
        throw new ArrayIndexOutOfBoundsException(aColumnIndex);
    }
    return theNames.getString(aColumnIndex);
  }
  

  /* JAVADOC: INHERIT */
  
  public boolean hasColumn (String aColumnName) {
    checkIndices();
    return null != theIndices.get (aColumnName);
  }
  
  
  /* JAVADOC: INHERIT */
  
  public String getString (int aRowIndex, int aColumnIndex)
    throws ArrayIndexOutOfBoundsException
  {
    // There is no range check of its own. A bad index surfaces as the exception of the array or of
    // the list.
    return theValueArray[aRowIndex]. getString (aColumnIndex);
  }
  
  
  /* JAVADOC: INHERIT */
  
  public String getString (int aRowIndex, String aColumnName)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException
  {
    int column = getColumnIndex(aColumnName);
    if (column == NO_SUCH_COLUMN) {
      errMsg ("No column with name " + aColumnName + "\n");
      throw new IllegalArgumentException
        ("No column with name " + aColumnName);
    }
    return theValueArray[aRowIndex].getString (column);
  }

  
  /* JAVADOC: INHERIT */
  
  public StringList getRow (int index) {
    // This hands out the list's clone() rather than the stored list, which addColumn and
    // mergeColumn write into.
    return (StringList) theValueArray[index].clone();
  }
  
  
  /* JAVADOC: INHERIT */
  
  public EciResultSet getRowAsSet (int index) {
    /*
     * This implementation returns a dynamic view. This means that the
     * names of the columns and the value remain the same and are still
     * in sync with the result set for which this method has been called.
     */
    return new EciResultRow (this, index);
  }
  
  
  /* JAVADOC: INHERIT */
  
  public EciResultSetImpl getRowAsClone (int index) {
    /*
     * This implementation returns a static clone. This means that the names
     * as well as the values are clones and are not affected by all later
     * modifications to the result set for which this method has been called.
     */
    return new EciResultSetImpl ((StringList) theNames.clone(), getRow(index));
  }
  
  
  /* JAVADOC: INHERIT */

  public String getString (int index) {
    // This reads at the cursor. With the cursor at -1 on an empty set, the array access throws.
    return theValueArray[theCurrentRow].getString (index);
  }


  /* JAVADOC: INHERIT */
  
  public String getString (String aColumnName)
    throws IllegalArgumentException
  {
    int column = getColumnIndex(aColumnName);
    if (column == NO_SUCH_COLUMN) {
      errMsg ("No column with name " + aColumnName + "\n");
      throw new IllegalArgumentException
        ("No column with name " + aColumnName);
    }
    return theValueArray[theCurrentRow].getString (column);
  }

  
  /* JAVADOC: INHERIT */
  
  public StringList getRow() {
    return getRow (theCurrentRow);
  }

  
  /* JAVADOC: INHERIT */
  
  public EciResultSet getRowAsSet() {
    return getRowAsSet (theCurrentRow);
  }
  
  
  /* JAVADOC: INHERIT */
  
  synchronized public void merge (EciResultSet aSet)
    throws IllegalArgumentException
  {
    // Rows are paired by index, so the counts must match. A mismatch throws before any column is
    // added, which leaves this set unchanged.
    if (getRowCount() != aSet.getRowCount()) {
      throw new IllegalArgumentException ("Row count mismatch: " +
        getRowCount() + " != " + aSet.getRowCount());
    }
    StringIterator it = aSet.names();
    while (it.hasNext()) {
      // A column present in both sets takes aSet's values. A column found only in this set keeps
      // its own.
      mergeColumn (it.nextString(), aSet);
    }
  }
  
  private void mergeColumn (String aColumnName, EciResultSet aSet) {
    int myIndex = addColumn (aColumnName);
    // The column is added first, so every row already has the slot that is written below.
    int anIndex = aSet.getColumnIndex (aColumnName);
    for (int i=0; i<getRowCount(); i++) {
      // setElementAt takes the value first and then the position.
      theValueArray[i].setElementAt
        (aSet.getString (i, anIndex), myIndex);
    }
  }
  
  
  //**************************************************************************
  //
  // Additional public methods
  //
  //**************************************************************************
  
  
  /**
   * Returns a shared instance of an empty result set. The instance should
   * not be modified by a client, it is shared among all clients such that
   * methods which retrieve result sets in an error case may return an empty
   * result set.
   */
  
  public static EciResultSet getEmptySet() {
    // The instance is made on first use and shared by every caller, so a change made to it shows
    // up for all of them.
    if (emptySet == null) {
      emptySet = new EciResultSetImpl();
    }
    return emptySet;
  }
  
  
  /**
   * Returns a string representation of the result set.
   */
  
  public String toString() {
    if (isEmpty()) {
      return "resultSet[empty]";
    } else if (!isTraced()) {
      // Without tracing, the default Object string keeps the values out of the log.
      return super.toString();
    } else if (theEciPar != null) {
      return "resultSet[par=" + theEciPar.toString() + "]";
    } else {
      return
        "resultSet[\n" +
        "   names=" + theNames + ",\n" +
        "   values=" + theValueArray[0] + 
        "]";
    }
  }
  
  
  /**
   * Get the RCS Id for this class.
   *  
   * @return the RCS Id for this class.
   */
  
  public String getRCSId() {
    return getClassRCSId();
  }
  
  
  /**
   * Public class method to return the RCS Id for this class.
   *
   * @return the RCS Id for this class.
  */
  
  public static String getClassRCSId() {
    return "$Id: EciResultSetImpl.java,v 34.7 2007/02/23 14:46:56 devuser Exp $";
  }


  //**************************************************************************
  //
  // Protected methods
  //
  //**************************************************************************
  
  
  protected void fatalMsg (String aMessage) {
    Trace.fatalMsg (this, aMessage);
  }


  protected void errMsg (String aMessage) {
    Trace.errMsg (this, aMessage);
  }


  protected void warnMsg (String aMessage) {
    Trace.warnMsg (this, aMessage);
  }


  protected void infoMsg (String aMessage) {
    Trace.infoMsg (this, aMessage);
  }


  protected void trcMsg (String aMessage) {
    Trace.trcMsg (this, aMessage);
  }


  protected void dbgMsg (String aMessage) {
    Trace.dbgMsg (this, aMessage);
  }


  protected void enter (String method, String params) {
    Trace.enter (this, method, params);
  }


  protected void leave (String method, String comment) {
    Trace.leave (this, method, comment);
  }


  protected void leave (String method, Exception e) {
    Trace.leave (this, method, e);
  }


  protected boolean isTraced() {
    return Trace.isTraced (this);
  }


  protected boolean isDebugged() {
    return Trace.isDebugged (this);
  }
  
}
