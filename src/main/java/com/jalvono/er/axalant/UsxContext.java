package com.jalvono.er.axalant;

import com.jalvono.er.Record;
import com.jalvono.er.RecordIterator;
import com.jalvono.er.RecordList;
import com.jalvono.er.Repository;

/**
 * UsxContext interface.
 *
 * This interface is used to manage context
 * related to user exit or UsxCallable calls.
 *
 *
 * @see UsxCallable
 */

public interface UsxContext {

   /** sets the type of callUsx */
   public void setType(UsxCallableTypeEnum type);

   /**
    * Counterpart of setType: the kind of call this context belongs to.
    */
   public UsxCallableTypeEnum getType();

   /** sets the repository object */
   public void setRepository(Repository repository);

   /** sets the repository object */
   public void setAxalantRepository(AxalantRepository repository);

   /** returns the repository object */
   public Repository getRepository();

   /** returns the repository object */
   public AxalantRepository getAxalantRepository();

   /** sets the MetaMask object */
   public void setMask(MetaMask mask);

   /** Returns the enclosing MetaMask or null */
   public MetaMask getMask();

   /** Returns the enclosing MetaMask or null */
   public MetaMask getMetaMask();

   /** sets the AxalantClass object for an AxalantClass function */
   public void setAxalantClass(AxalantClass aclass);

   /** returns the AxalantClass referenced by an AxalantClass function */
   public AxalantClass getAxalantClass();

   /** Returns the axalant entity related to this context or null */
   public AxalantEntity getAxalantEntity();

   /** Returns the type related to this context or null */
   public AxalantType getAxalantType();

   /** Returns the relation related to this context or null */
   public AxalantRelation getAxalantRelation();

   /** true if records have been set */
   public boolean hasRecords();

   /** true if filtered records have been set */
   public boolean hasFilteredRecords();

   /**
    * Sets a single Record object for the context.
    * @param record the Record
    * @deprecated
    */
   @Deprecated
   public void setRecords(Record record);

   /** sets a RecordList objcet as postitive selection of MetaMask records */
   public void setRecords(RecordList records);

   /** sets a RecordList object as filtered records */
   public void setFilteredRecords(RecordList records);

   /**
    * @return the related field
    */
   public String getField();

   /**
    * @return the related MetaMenuSelection object
    */
   public MetaMenuSelection getMenuSelection();

   /** Returns the focussed record */
   public Record getFocusRecord();

   /** sets the focused record */
   public void setFocusRecord(Record record);

   /** Returns the record list for the context */
   public RecordList getRecords();

   /** Returns a RecordIterator that will return the Record objects for this context */
   public RecordIterator records();

   /** sets the parent AxalantEntityRecord object */
   public void setParent(AxalantEntityRecord parent);

   /** Returns the parent AxalantEntityRecord object for this context */
   public AxalantEntityRecord getParent();

   /** adds a value to the context using the key as search string */
   public void putProperty(String key, Object value);

   /** returns the context property or the default value if not found */
   public Object getProperty(String key, Object def);

   /**
    * Makes a copy of this context object.
    *
    * @return copy of this object
    */
   public UsxContext copy();

}
