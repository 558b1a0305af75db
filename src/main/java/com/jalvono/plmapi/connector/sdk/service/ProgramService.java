package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.ICell;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IProgram;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.ProgramConstants;
import com.jalvono.plmapi.api.PlmChild;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.lang.StringHelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class containing a collection of methods to retrieve and 
 * work with Agile Program objects
 */
public class ProgramService extends SdkService {
   /**
    * Child entity name for team, history, dependency and relationship rows. It is also the child
    * key for the relation name lookup.
    */
   public static final String ROW_ENTITY = "row";
   // Public Constructor
   public ProgramService(Class clazz) {
      super(clazz);
   }
   //---------------------------------------------------------------------------
   //                              Public Methods
   //---------------------------------------------------------------------------   
   /**
    * Retrieves the requested SDK object using the program number.
    * 
    * @param ctx PlmContext
    * @param number Program number
    * @return Returns the associated SDK program object
    */
   public IProgram getProgram(PlmContext ctx, String number) 
         throws APIException, PlmException {
      // Unmapped or blank numbers from getProgram(ctx, PlmObject) end up here and fail before any
      // session call.
      if (StringHelper.isEmpty(number)) {
         throw new PlmException("The program number is empty");
      }
      IAgileSession session = getSession(ctx);
      // 59 is the SDK object type used for programs
      IProgram program = (IProgram) session.getObject(
            59, number);
      // May return null. getStructure turns null into a "not found" error, and
      // createBasicClonedProgramObject keeps the source entity.
      return program;
   }   
   /**
    * Retrieves the requested SDK program using the PLM equivalent object.
    * 
    * @param ctx PlmContext
    * @param object Plm object for which to locate the associated object
    * @return Returns the associated SDK program object
    */
   public IProgram getProgram(PlmContext ctx, PlmObject object) 
         throws APIException, PlmException {
      // A null object yields null rather than an exception.
      IProgram result = null;
      if (object != null) {
         String objectNumber = getObjectSourceAttribute(
               ctx, object, null, 
               ProgramConstants.ATT_GENERAL_INFO_NUMBER.toString(), 
               object.getEntity().getName(), getLogger());
         result = getProgram(ctx, objectNumber);
      }
      return result;
   }   
   /**
    * Retrieves the data objects for the Program; modifies the passed
    * in object with the obtained attributes and corresponding values.
    * It relies on the configured data object and relation mapping.
    * 
    * @param context PlmContext
    * @param program Program
    * @param object PlmObject created from the retrieved object.
    * @param includeAllRelations Whether the related tables are read too.
    */
   public void getProgramStructure (
         PlmContext context,
         IProgram program, 
         PlmObject object,
         boolean includeAllRelations
         ) throws PlmException, APIException {
      // Write object class related attributes by accessing the table.
      String subclassName = program.getAgileClass().getName();
      
      // Each page table must return at least one row; only its first row is read. An empty table
      // makes next() throw NoSuchElementException, which getStructure does not catch.
      IRow row;
      // First the general info fields
      row = (IRow)program.getTable(
            ProgramConstants.TABLE_GENERALINFO).iterator().next();
      // The three pages are written in order: general info, page two, page three. All use the same
      // entity and subclass for the attribute mapping.
      addPropertiesFromSdkRowToPlmChild(context, row, object, 
            object.getEntity().getName(), subclassName);
      // Then the other fields
      row = (IRow)program.getTable(
            ProgramConstants.TABLE_PAGETWO).iterator().next();
      addPropertiesFromSdkRowToPlmChild(context, row, object, 
            object.getEntity().getName(), subclassName);
      // Then the third page
      row = (IRow)program.getTable(
            ProgramConstants.TABLE_PAGETHREE).iterator().next();
      addPropertiesFromSdkRowToPlmChild(context, row, object, 
            object.getEntity().getName(), subclassName);         
      
      // getStructure always passes true, so its own flag has no effect here.
      if (includeAllRelations == true) {
         // Add team list
         fillTeam(context, program, object);
         // Add attachments
         fillAttachments(context, program, object);      
         // Add history
         fillHistory(context, program, object);
         // Add dependencies
         fillDependencies(context, program, object);     
         // Add relationships
         fillRelationships(context, program, object);     
      }
   }
   
   /**
    * Retrieves the history associated with the input program 
    * and adds all child history relationships to the given 
    * parent object.
    * 
    * @param context Program context.
    * @param program SDK object to operate on.
    * @param object Parent PLM Object to which relationships will
    *    be added.
    */
   protected void fillHistory(
         PlmContext context, IDataObject program, PlmObject object) 
   throws APIException, PlmException {
      // Find the relationship for the object data object type
      String relationName = getRelationName(
            context, ProgramConstants.TABLE_HISTORY, 
            object.getEntity().getName(), ROW_ENTITY);
      // A missing mapping aborts the structure read. Relations already added by earlier fill steps
      // stay on the object.
      if (null == relationName) {
         String msg = "Relation ship type not found defined for parent_entity="
            + object.getEntity().getName() + "\" and child_entity="
            + ROW_ENTITY + "\"";
         throw new PlmException(msg);
      }
      fillFromTable(context, program, object, relationName, ROW_ENTITY, 
            ProgramConstants.TABLE_HISTORY);
   }
   
   /**
    * Retrieves the attachments associated with the input data 
    * object and adds all child file object relationships to the given 
    * parent object.
    * 
    * @param context Program context.
    * @param dataObject SDK object to operate on.
    * @param plmObject Parent PLM Object to which relationships will
    *    be added.
    */
   public void fillAttachments(
         PlmContext context, IDataObject dataObject, PlmObject plmObject) 
   throws APIException, PlmException {
      // Find the relationship for the object data object type
      String relationName = getRelationName(
            context, ProgramConstants.TABLE_ATTACHMENTS, 
            plmObject.getEntity().getName(), "file");
      if (null == relationName) {
         String msg = "Relation ship type not found defined for parent_entity="
            + plmObject.getEntity().getName() + "\" and child_entity="
            + "file" + "\"";
         throw new PlmException(msg);
      }
      // The "file" child entity makes fillFromTable fill file name, number, version and id from
      // the row and its referent.
      fillFromTable(context, dataObject, plmObject, relationName, 
            "file", ChangeConstants.TABLE_ATTACHMENTS);
   }   
   
   /**
    * Obtains the team list entries and creates corresponding
    * relationship records for the PlmObject based on the SDK
    * input object.
    * 
    * @param context Program context.
    * @param program SDK object to operate on.
    * @param object Parent PLM Object to which relationships will
    *    be added.
    */
   private void fillTeam(
         PlmContext context, IProgram program, PlmObject object) 
   throws APIException, PlmException {
      // Find the relationship for the object data object type
      String relationName = getRelationName(
            context, ProgramConstants.TABLE_TEAM, 
            object.getEntity().getName(), ROW_ENTITY);
      if (null == relationName) {
         String msg = "Relation ship type not found defined for parent_entity="
            + object.getEntity().getName() + "\" and child_entity="
            + ROW_ENTITY + "\"";
         throw new PlmException(msg);
      }      
      // Each team row becomes one relation on the program object.
      fillFromTable(context, program, object, relationName, ROW_ENTITY, 
            ProgramConstants.TABLE_TEAM);
   }      
   
   /**
    * Obtains the relations list entries and creates corresponding
    * relationship records for the PlmObject based on the SDK
    * input object.
    * 
    * @param context Program context.
    * @param program SDK object to operate on.
    * @param object Parent PLM Object to which relationships will
    *    be added.
    */
   private void fillRelationships(
         PlmContext context, IProgram program, PlmObject object) 
   throws APIException, PlmException {
      // Find the relationship for the object data object type
      String relationName = getRelationName(
            context, ProgramConstants.TABLE_RELATIONSHIPS, 
            object.getEntity().getName(), ROW_ENTITY);
      if (null == relationName) {
         String msg = "Relationships type not found defined for parent_entity="
            + object.getEntity().getName() + "\" and child_entity="
            + ROW_ENTITY + "\"";
         throw new PlmException(msg);
      }      

         fillFromTable(context, program, object, relationName, ROW_ENTITY, 
               ProgramConstants.TABLE_RELATIONSHIPS);
   }   
      
   /**
    * Both dependency directions need their own relation mapping. Dependent-upon rows are added
    * before the required-for mapping is checked, so a missing required-for mapping fails after
    * those rows are attached.
    */
   private void fillDependencies(
         PlmContext context, IProgram program, PlmObject object) 
   throws APIException, PlmException {
      // Find the relationship for the object data object type
      String relationName = getRelationName(
            context, ProgramConstants.TABLE_DEPENDENCIESDEPENDENTUPON, 
            object.getEntity().getName(), ROW_ENTITY);
      if (null == relationName) {
         String msg = "Relation ship type not found defined for parent_entity="
            + object.getEntity().getName() + "\" and child_entity="
            + ROW_ENTITY + "\"";
         throw new PlmException(msg);
      }      
      fillFromTable(context, program, object, relationName, ROW_ENTITY, 
            ProgramConstants.TABLE_DEPENDENCIESDEPENDENTUPON);
      
      // Required-for dependencies
      relationName = getRelationName(
            context, ProgramConstants.TABLE_DEPENDENCIESREQUIREDFOR, 
            object.getEntity().getName(), ROW_ENTITY);
      if (null == relationName) {
         String msg = "Relation ship type not found defined for parent_entity="
            + object.getEntity().getName() + "\" and child_entity="
            + ROW_ENTITY + "\"";
         throw new PlmException(msg);
      }      
      fillFromTable(context, program, object, relationName, ROW_ENTITY, 
            ProgramConstants.TABLE_DEPENDENCIESREQUIREDFOR);
   }   
    
   /**
    * Reads each field from the input row and stores the values of the
    * mapped attributes in the given Plm child.
    * 
    * @param context Program context.
    * @param row SDK row object to operate on.
    * @param plmChild Plm child to which the attribute values 
    *    will be added.
    * @param entity Name of the entity used to look up the attribute 
    *    mapping.
    * @param subclassName Subclass Name.
    */
   public void addPropertiesFromSdkRowToPlmChild(
         PlmContext context, IRow row, PlmChild plmChild, 
         String entity, String subclassName)
   throws PlmException, APIException {
      // Values are keyed by cell id. The same id, as a string, selects the attribute mapping.
      Map values = row.getValues();
      // Get the cell objects
      ICell[] cells = row.getCells();
      for(int i = 0; i < cells.length; i++) {
         Object id = cells[i].getId();
         int fieldType = cells[i].getDataType();
         // Initialize string value
         String strValue = "";
         // Get field value
         Object value = values.get(id);
         // A null cell value is skipped entirely: the attribute is not set, not even to an empty
         // string.
         if (null != value) {
            // Agile List classes like Status, User, Single Picklist etc
            if (fieldType == 5 || 
                fieldType == 4) {
               // The selected values are joined with ";", so selections "A" and "B" give "A;B". An
               // empty selection leaves "", which is still stored as the attribute value.
               IAgileList[] list = ((IAgileList)value).getSelection();
               for(int j=0;j<list.length;j++) {
                  if (strValue.length() == 0) {
                     strValue = list[j].getValue().toString();
                  } else {
                     strValue = strValue + ";" 
                        + list[j].getValue().toString();
                  }
               }               
            } else {
               strValue = value.toString();
            }            
            // Get the corresponding PLM attribute name
            String sourceAttribute = getSourceAttribute(
                  context, entity, subclassName, id.toString()
                  );
            // Cells with no mapping for this entity and subclass are ignored.
            if (null != sourceAttribute) {
               // Store the attribute value in the PLM adapter
               setObjectAttribute(plmChild, sourceAttribute, strValue);
               // For date fields, update the attribute long value
               if (fieldType == 3) {
                  String timeInSeconds = "";
                  // For an attribute named "due-date" the option is
                  // "internal.due-date-time-in-seconds". A value of 1700000000123 ms is stored as
                  // "1700000000"; the integer division drops the milliseconds.
                  String optionName = "internal." +
                        sourceAttribute + "-time-in-seconds";
                  try {
                     long time = ((Date)value).getTime();
                     timeInSeconds = String.valueOf(time / 1000);
                  } catch (Exception ex) {
                     // Any failure reading the date stores "0", so fields of this data type always
                     // get the seconds option once their attribute is mapped.
                     timeInSeconds = "0";
                  }
                  setObjectOption(
                        plmChild, optionName, timeInSeconds);
               }
            }
         }
      }
   }

   /**
    * Reads each field from the input row corresponding to the 
    * general info information and adds that information to input Plm 
    * object.
    * 
    * @param context Program context.
    * @param dataObject SDK object to operate on.
    * @param object Plm Object to which the general info attributes will be added.
    */
   private void fillGeneralInfo(
         PlmContext context, IDataObject dataObject, PlmObject object) 
   throws APIException, PlmException {
      // A page row is never null here, because next() throws on an empty table instead of
      // returning null. Every exception in this block is reported as the configuration message
      // below, and the original exception is not attached.
      IRow row = null;
      try {
         row = (IRow)dataObject.getTable(
               ProgramConstants.TABLE_GENERALINFO).iterator().next();
         if (null != row) {
            addPropertiesFromSdkRowToPlmChild(
               context, row, object, 
               object.getEntity().getName(), 
               dataObject.getAgileClass().getName());
         }
         // GeneralInfo Page Two
         row = (IRow)dataObject.getTable(
               ProgramConstants.TABLE_PAGETWO).iterator().next();
         if (null != row) {
            addPropertiesFromSdkRowToPlmChild(
               context, row, object, 
               object.getEntity().getName(), 
               dataObject.getAgileClass().getName());
         }   
         // GeneralInfo Page Three
         row = (IRow)dataObject.getTable(
               ProgramConstants.TABLE_PAGETHREE).iterator().next();
         if (null != row) {
            addPropertiesFromSdkRowToPlmChild(
               context, row, object, 
               object.getEntity().getName(), 
               dataObject.getAgileClass().getName());
         }           
      } catch (Exception exc) {
         String msg = "Table id for " + dataObject.getAgileClass().getName() 
            + " is not configured for populating the basic "
            + "attributes of this class. ";
         throw new PlmException(msg);
      }
   }
   
   /**
    * Obtains the record entries from the SDK input object under the 
    * given table type and create corresponding relationship records 
    * in the input PlmObject.
    * 
    * @param context Program context.
    * @param dataObject SDK object to operate on.
    * @param object Parent PLM Object to which relationships will be added.
    * @param relationType Name of the relationship type to be added to the 
    *    parent.  
    * @param childEntity Name of the entity corresponding to the relationship 
    *    object to be added to the parent.
    * @param tableType Table identifier under which the record entries are to 
    *    be read from the SDK input object.
    */
   public void fillFromTable(
         PlmContext context, IDataObject dataObject, PlmObject object,  
         String relationType, String childEntity, Integer tableType) 
   throws APIException, PlmException {
      // Loop through all rows of the table
      ITable table = dataObject.getTable(tableType);
      // One child object and one relation are created per row, in table order.
      Iterator tableIterator = table.iterator();
      while(tableIterator.hasNext()) {
         IRow row = (IRow)tableIterator.next();    
         // The referent is used only for file children, to read the folder tables.
         IDataObject referentDataObject = row.getReferent();
         // Create the Plm object for holding the data   
         PlmObject child = PlmFactory.createObject(childEntity);   
         // The check uses the class name of the created entity, not the childEntity argument.
         // Relation properties below are mapped with relationType as the entity and no subclass.
         if ("file".equals(child.getEntity().getClassName())) 
            populateFileBasicAttributes(row, child, referentDataObject);
         // Create a relationship from the given parent to the child object. 
         PlmRelation affItemsRelation = object.createRelation(relationType, child);    
         // Populate relationship object with information read from the 
         // corresponding table row.
         addPropertiesFromSdkRowToPlmChild(
               context, row, affItemsRelation, relationType, null);
      }  
   }

   /**
    * Reads each field from the input row corresponding to the  file object 
    * and adds that information to the input Plm object.
    * 
    * @param row SDK row corresponding to the file object being operated on.
    * @param file Plm object representing the file.
    * @param referent SDK reference corresponding to the file 
    *    referred to from the row.
    */
   protected void populateFileBasicAttributes(
         IRow row, PlmObject file, IDataObject referent) 
      throws APIException, PlmException {
      Map values = row.getValues();
      Map ffValues = new HashMap();
      // The id stays "0" when no file row matches or the folder tables cannot be read.
      String fileId = "0";
      // The file name is taken from the attachments file name of the row;
      // when that is blank, the files file name of the row is used.
      String fileName = getProperty(values, 
         ItemConstants.ATT_ATTACHMENTS_FILE_NAME);
      // Only an exactly empty value triggers the fallback to the files file name.
      if ("".equals(fileName)) {
         fileName = getProperty(values, 
            FileFolderConstants.ATT_FILES_FILE_NAME);
      }
      // Read the file folder attributes from the Title Block table.
      try {
         // Any failure here, including a null referent or an empty title block table, is absorbed.
         // Number and version then come from an empty map.
         IRow ffTitleBlock = 
            (IRow)referent.getTable(
               FileFolderConstants.TABLE_TITLEBLOCK).iterator().next();
      
         ffValues = ffTitleBlock.getValues();
         // walk through all the files of the File Folder to find 
         // the corresponding Id of the read filename.
         Iterator filesIter = referent.getTable(
               FileFolderConstants.TABLE_FILES).iterator();
         while (filesIter.hasNext()) {
            IRow ffRow = (IRow)filesIter.next();
            // Exact, case-sensitive name match; the first matching row wins.
            if (fileName.equals(
                     ffRow.getValue(FileFolderConstants.ATT_FILES_FILE_NAME))) {
                fileId = ffRow.getObjectId().toString();
                break;
            }
         }
      } 
      catch (Exception ex) {
         // The map is reset so that no partial title block values are used.
         ffValues = new HashMap();
      }
      // store the attributes in the file object
      setAttributeValue(file, "file-name", fileName);
      
      // The file folder number will be the number of the File Folder 
      // under which the file exists.
      String folderNumber =  
         getProperty(ffValues, FileFolderConstants.ATT_TITLE_BLOCK_NUMBER);
      
      setAttributeValue(file, "number", folderNumber);
      
      // The file version will be the version of the File Folder 
      // under which the file exists.
      String folderVersion = 
         getProperty(ffValues, FileFolderConstants.ATT_TITLE_BLOCK_VERSION);
      setAttributeValue(file, "version", folderVersion);
      setAttributeValue(file, "file-id",fileId);
   }   
   
   /**
    * Receives a request from the integration framework, and makes 
    * the appropriate connector method call to the PLM vendor connector. 
    * Returns a response to be sent back to the integration framework.
    *
    * @param context PlmContext object representing session information 
    *    and connector construction information for each thread processing 
    *    requests. An instance will exist for each thread, and this object 
    *    can be used to store usable members.
    * @param request Request has the information about the objects for which 
    *    structure has to be fetched. 
    * @param includeAllRelations Requested relation flag; the full structure 
    *    including all relations is always retrieved.
    * @return Response Contains the set of objects retrieved from the PLM, 
    *    the status of the transaction.
    */
   public PlmResponse getStructure (
         PlmContext context, PlmRequest request, boolean includeAllRelations) {
      // Failures are reported as statuses on this response, never thrown to the caller.
      PlmInternalResponse response = PlmImplHelper.createResponse(
         request, false);
      PlmData data = request.getData();
      PlmData resultData = response.getData();
      PlmObject object = null;      
      try {
         Collection objects = data.getObjects();
         // Check if objects are found
         if (null == objects || objects.size() == 0) {
            String msg = "No objects were found in the request from which " + 
               "to obtain the structure";
            PlmSdkStatusHelper.addErrorStatus(
                  getLogger(), response, null, null, 
                  "PLMAPI", PlmException.class.getName(), 
                  null, new PlmException(msg));
            // An empty request returns at once with a single error status and no data.
            return response;
         }      
         Iterator iter = objects.iterator();
         // Processing stops at the first object that fails. Objects already added stay in the
         // result, and the error status names the object being processed.
         while (iter.hasNext()) {                    
            // Get the next requested object
            object = (PlmObject)iter.next();
            // Clone a basic and populate input object with info
            PlmObject basicObj = createBasicClonedProgramObject(
                  context, object);  
            // The basic object is added before the program lookup, so a missing program still
            // leaves it in the result alongside the error status.
            resultData.addObject(basicObj);
            // Retrieve the SDK program
            IProgram program = getProgram(
                  context, basicObj);
            // The basic object is already in the result when this is thrown.
            if (null == program) {
               throw new PlmException("The requested program was not found");
            }
            // Populate properties
            getProgramStructure(context, program, basicObj, true);
         }
      } catch ( APIException ex ) {
         // Only APIException and PlmException become error statuses. Unchecked exceptions, such as
         // an empty page table, leave this method.
         PlmSdkStatusHelper.addErrorStatus(
               getLogger(), response, object, null, null, ex.getClass().getName(), 
               null, ex);
      } catch (PlmException ex) {
         PlmSdkStatusHelper.addErrorStatus(
               getLogger(), response, object, null, null, ex.getClass().getName(), 
               null, ex);
      }
      return response;      
   }      
   
   /**
    * Initializes and populates a new object with basic attributes such 
    * as program number. The number is read from the source object; the 
    * entity is taken from the configuration for the program subclass 
    * when one is defined.
    *  
    * @param context Holds some common information shared between requests.
    * @param source Program object to be cloned
    * @return PlmObject object cloned from the Program object with 
    *    basic attributes.
    */
   public PlmObject createBasicClonedProgramObject(
         PlmContext context, PlmObject source) 
      throws PlmException {
      // The number is read through the attribute mapping of the source entity.
      String objectNumber = getObjectSourceAttribute(
            context, source, null, 
            ProgramConstants.ATT_GENERAL_INFO_NUMBER.toString(), 
            source.getEntity().getName(), getLogger());
      // Retrieve entity
      String entityName = source.getEntity().getName();
      
      // Only an APIException is absorbed. A PlmException, such as an empty number, propagates to
      // the caller.
      try {
         IDataObject dataObject = getProgram(context, objectNumber);
         // When the program is not found, or the lookup fails, the source entity name is kept.
         // getStructure fetches the program again by number.
         if (null != dataObject) {
            String configEntityName = 
               getEntityForSubclass(context, 
                     dataObject.getAgileClass().getName());
            // A null or empty configured entity keeps the source entity name.
            if (!StringHelper.isEmpty(configEntityName))
               entityName = configEntityName;
         }
      } catch (APIException ex) {
         // Do not fail due to problems getting the subclass
      }
      // Create result object
      PlmObject result = PlmFactory.createObject(entityName);
      // Set the number attribute
      setObjectSourceAttribute(context, result, null, 
            ProgramConstants.ATT_GENERAL_INFO_NUMBER.toString(), objectNumber);
      return result;
   }
}
