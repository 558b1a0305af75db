/*
 * Maps between PLM API objects and SDK data objects for connector services, and serves as the base
 * class that subclasses fill in with class ids, number fields and per-object helpers. Each
 * request-level method creates a response, walks the request's objects in order and calls a
 * per-object helper. It turns the first APIException or PlmException into a status on the
 * response, which ends the loop but keeps the objects already added. Objects are found by their
 * number through getObjectFromPlmObject and getObject, created through create and createObject
 * with autonumbering, and converted back through getPlmObject. Relations come from the configured
 * table mappings, where each table row becomes a child object plus a relation carrying the row's
 * mapped values.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.ExceptionConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.FolderConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.ICell;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmAttribute;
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
import java.util.List;
import java.util.Map;

/**
 * The DataObjectService is a Sdk service base class for services dealing with DataObjects 
 *
 */
@SuppressWarnings("unchecked")
public abstract class DataObjectService extends SdkService 
{
	public DataObjectService( Class clazz ) 
	{
		super(clazz);
	}
	
	/**
	 * Class id that getObject(session, objectId) searches, so every number lookup uses it:
	 * getObjectFromPlmObject, loadObjects, update, delete and addToRecentlyVisited.
	 */
	public abstract Integer getBaseClassId();
	/**
	 * SDK field id of the object number. It is the key of the number in the fields map given to
	 * createObject, the id mapped to the PLM number attribute in getObjectFromPlmObject, and the
	 * cell read back after create.
	 */
	public abstract Integer getNumberFieldId();
	/**
	 * Called by getPlmObject after class-name is set, to copy the data object's values onto
	 * plmObject; entityName is the entity name of plmObject itself.
	 */
	public abstract void addObjectProperties( PlmContext context, IAgileSession session, IDataObject dataObject, PlmObject plmObject,String entityName ) throws APIException, PlmException;
	public abstract PlmObject createBasicClonedObject(PlmContext context, PlmObject plmObject) throws PlmException;
    /**
     * Per-object step run by getCompleteStructure; the object it returns is added to the response
     * in request order.
     */
    protected abstract PlmObject getCompeleteStructureHelper( PlmContext context, IAgileSession session, 
			PlmObject plmObject ) throws PlmException,APIException;
    
    /**
     * A missing check-out-mode header parameter gives a failed response carrying a PlmException
     * status rather than a thrown exception. Any present value, valid or not, is handed on
     * unchanged to toggleCheckOutStatus.
     */
    public PlmResponse changeCheckOutStatus( PlmContext context, PlmRequest request )
    {
    	String mode = request.getHeader().getParameterValue( "check-out-mode" );

		if ( null == mode ) 
		{
			String msg = "No mode specified for the checkout action. It should be either " +
					"PlmImplConstants.MODE_CHECKOUT,PlmImplConstants.MODE_CHECKIN or PlmImplConstants.MODE_CANCEL_CHECKOUT.";

			PlmResponse response = PlmImplHelper.createResponse( request, false );
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, 
											   null, null, 
											   "PLMAPI", PlmException.class.getName(), 
										       null, new PlmException( msg ) );

			return response;
		}
		else
			return this.toggleCheckOutStatus( context, request, mode );
    }
    
    /**
     * Runs toggleCheckOutStatusHelper for each request object in order and adds each returned
     * object to the response data. The session is fetched once and shared by all objects of the
     * request.
     */
    public PlmResponse toggleCheckOutStatus( PlmContext context, PlmRequest request, String mode )
    {
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );

		IAgileSession session = getSession( context );

		PlmData data = request.getData();
		PlmData resultData = response.getData();
		PlmObject plmObject = null;

		try 
		{
			Collection plmObjects = data.getObjects();
			if ( null != plmObjects ) 
			{
				Iterator iter = plmObjects.iterator();
				while ( iter.hasNext() ) 
				{
					plmObject = (PlmObject) iter.next();
					resultData.addObject( toggleCheckOutStatusHelper( context, session, plmObject, mode ) );
				}
			}
			return response;
		}
		catch ( APIException e ) 
		{
			// plmObject still holds the object whose helper call threw, so the status names the
			// failing object; objects processed before it stay in the response.
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
					                           e.getClass().getName(), null, e );
			return response;
		}
		catch ( PlmException e ) 
		{
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
					                           e.getClass().getName(), null, e );
			return response;
		}
    }
    
    /**
     * The default rejects every object with a PlmException naming its entity; a subclass that
     * supports checkout has to override it to act on mode.
     */
    public PlmObject toggleCheckOutStatusHelper( PlmContext context, IAgileSession session, final PlmObject plmObject, final String mode ) throws PlmException, APIException
    {
    	throw new PlmException( "Checkout attempted on an unsupported object type. The objectionable Plm Api Object type was " + plmObject.getEntity().getName() + "" );	
    }
	
    /**
     * Method to create IDataObject
     * @param session
     * @param subClassId
     * @param fields
     * @param numberAttId
     * @param numberSourceId
     * @return
     * @throws APIException
     */
    protected IDataObject createObject( IAgileSession session, Integer subClassId, Map fields, Integer numberAttId, Integer numberSourceId ) throws APIException 
    {
    	// The number is read from fields under numberAttId. An empty value, or the placeholder
    	// #AUTO_NUMBER in any letter case, means a number must be generated from the subclass's
    	// autonumber sources before the object is created.
    	String number = (String)fields.get(numberAttId);
    	if (StringHelper.isEmpty(number) || "#AUTO_NUMBER".equalsIgnoreCase(number))
    	{	  
    	  getLogger().debug("createObject: Generating an auto number");  
    	  // Autonumber sources are read from the admin view of the subclass; a subclass with none
    	  // fails with API_NO_AUTO_NUMBER_DEFINED before anything is created.
    	  IAgileClass agileClass = session.getAdminInstance().getAgileClass(subClassId);
          IAutoNumber numbers[] = agileClass.getAutoNumberSources();
          if(numbers.length <= 0) 
        	  throw new APIException(ExceptionConstants.API_NO_AUTO_NUMBER_DEFINED);
          // With numberSourceId given, only the source whose object id equals it is used, and null
          // entries are skipped. Example: sources with ids 10 and 20 and numberSourceId 20 take
          // the next number from the second source; without an id, the first source is used.
          if( null != numberSourceId )
          {
        	  // specific auto number source
        	  boolean found = false;
        	  for (int i = 0; i < numbers.length; i++) 
        	  {
	        	  if( ( null != numbers[i] ) && ( numberSourceId.intValue() == ( (Integer) numbers[i].getObjectId() ).intValue() ) )
	        	  {
	        		  number = numbers[i].getNextNumber();
	        		  found = true;
	        		  break;
	        	  }
        	  }
        	  // A source id that matches nothing is reported as an APIException wrapping a
        	  // PlmException, which keeps the thrown type to the one this method declares.
        	  if ( found == false )
        	  {
        		  try 
        		  {
					throw new PlmException( "Could not find the specified autonumber source." );
				}
        		  catch (PlmException e) 
        		  {
					throw new APIException( e );
				}
        	  }
          }
          else
        	  number = numbers[0].getNextNumber();
          // The generated number is written back into the caller's fields map, so the map passed
          // to createObject now carries the final number.
          fields.put( numberAttId,number );
      }
      getLogger().debug("createObject: try to create object " + number);
      // All fields, including a number the caller supplied, go to the session in one createObject
      // call for the chosen subclass.
      IDataObject result = (IDataObject)session.createObject( subClassId, fields );
      getLogger().debug("createObject: object " + number+" created" );
      return result;
    }
    	
	
    /**
     * Method to get the Plm object from the SDK object
     * @param context
     * @param dataObject
     * @param plmObject
     * @return
     * @throws PlmException
     */
    public PlmObject getPlmObject( PlmContext context, IDataObject dataObject, PlmObject plmObject ) throws PlmException 
	{
    	// The caller's PLM object is reused and filled in place when given. Otherwise a new one is
    	// built for the entity mapped to the data object's subclass name, and null is returned if
    	// that class has no name.
    	PlmObject plmObj = plmObject;

		try 
		{
			if ( plmObj == null ) 
			{
				String subClassName = dataObject.getAgileClass().getName();
				if(null == subClassName)
					return null;
				plmObj = PlmFactory.createObject( getEntityForSubclass( context, subClassName ) );
			}
			
			if( null == dataObject ) return plmObj;

			// class-name is set from the SDK class first; addObjectProperties in the subclass then
			// adds the remaining attributes to the same object.
			setObjectAttribute( plmObj, "class-name", dataObject.getAgileClass().getName() );
			IAgileSession session = getSession( context );
			addObjectProperties( context, session, dataObject, plmObj, plmObj.getEntity().getName() );
		} 
		catch ( APIException e ) 
		{
			// Both exception types are rewrapped as a PlmException whose message uses the cause's
			// message when there is one, else the exception's own message, and the original
			// exception is kept as the cause.
			String errMessage = ( null == e.getCause() ) ? e.getMessage() : e.getCause().getMessage(); 
			throw new PlmException( "Could not create representation of Agile object. Error is: " + errMessage, e );
		} 
		catch (PlmException e) 
		{
			String errMessage = ( null == e.getCause() ) ? e.getMessage() : e.getCause().getMessage(); 
			throw new PlmException( "Could not create representation of Agile object. Error is: " + errMessage, e );
		}
		
		return plmObj;
	}
    
    /**
     * Method to add the configured tables for the given object.
     * 
     * @param context
     * @param request
     * @return
     */
    public PlmResponse addConfiguredTables( PlmContext context, PlmRequest request, List excludeTables )
    {
		// For each request object, the method finds the SDK object by number and places a new
		// response object of the same entity, built from the request object, into the response. It
		// then attaches relations from every configured table except those whose ids are in
		// excludeTables, which may be null.
		PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
    	IAgileSession session = getSession( context );
		
		PlmObject plmObject = null;
    	
		try 
		{
			if( (null != request.getData() ) &&
			    (null != request.getData().getObjects() ) )
			{
				Iterator iterator = request.getData().getObjects().iterator();
				PlmData data = response.getData();
				
				while ( iterator.hasNext() ) 
				{
					plmObject = (PlmObject) iterator.next();
					// A missing SDK object gives null here; addConfiguredObjectRelations then
					// returns at once, so the response holds only the copied object with no
					// relations and no status.
					IAgileObject agObject = getObjectFromPlmObject( context, plmObject );
					PlmObject respObj = PlmImplHelper.createObject( plmObject.getEntity().getName() );
					// Relations are attached to respObj, the object placed in the response, not to
					// the request object.
					respObj.inject( plmObject );
					data.addObject( respObj );
					// Failures while reading single tables become warnings inside
					// addConfiguredObjectRelations, so only lookup failures reach the catch blocks
					// below.
					addConfiguredObjectRelations( context, session, response, respObj, (IDataObject) agObject, excludeTables );
				}
			}
			
			return response;
		}
		catch ( APIException e ) 
		{
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
					                           e.getClass().getName(), null, e );
			return response;
		} 
		catch ( PlmException e ) 
		{
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
				                               e.getClass().getName(), null, e );
			return response;
		}
    }
    
    /**
	 * Helper method to set certain attributes on a given PLM child object, using 
	 * mapping data retrieved from the SDK row object.
	 * 
	 * @param context
	 * @param sdkRow
	 * @param plmChild
	 * @throws PlmException
	 * @throws APIException
	 */
	public void addPropertiesFromSdkRowToPlmChild( PlmContext context, IRow sdkRow, PlmChild plmChild, String entity, String subclassName ) 
			throws PlmException, APIException 
	{
		
		// Cell ids and data types come from the cells, and values from the row's value map keyed
		// by cell id. A cell with a null value is skipped entirely, so the child's attribute for
		// it is left untouched rather than cleared.
		Map values = sdkRow.getValues();
		ICell[] cells = sdkRow.getCells();
		for( int i = 0; i < cells.length; i++ ) 
		{
			Object id = cells[i].getId();
			int fieldType = cells[i].getDataType();
			String strValue = "", sourceAttribute;
			Object value = values.get( id );
			if ( null != value ) 
			{
				// multi-list (5) and list (4) cells are joined with ';'
				if ( ( fieldType == 5 ) || ( fieldType == 4 ) ) 
				{
					// The joined string is built from each selected entry's value. Example: a
					// selection of A then B becomes "A;B", and an empty selection gives an empty
					// string.
					IAgileList[] agileList = ( (IAgileList) value ).getSelection();
					for ( int j = 0; j < agileList.length; j++ ) 
					{
						if ( strValue.length() == 0 ) 
						{
							strValue = agileList[ j ].getValue().toString();
						}
						else 
							strValue = strValue + ";" + agileList[ j ].getValue().toString();
					}
				}
				else
					strValue = value.toString();
				// The cell id is mapped to a PLM attribute name through the entity and subclass
				// mapping in the context; ids with no mapping are dropped.
				sourceAttribute = getSourceAttribute( context, entity, subclassName, id.toString() );
				if ( null != sourceAttribute ) 
				{
					setObjectAttribute( plmChild, sourceAttribute, strValue );
					// date cell
					if ( fieldType == 3 ) 
					{
						//converting the milliseconds to seconds
						String timeInSeconds = "";
						// Besides the date's string form, an option named
						// internal.<attribute>-time-in-seconds gets epoch seconds with the
						// fraction cut off. Example: for attribute x and a Date of 1500 ms, option
						// internal.x-time-in-seconds is set to 1.
						String optionName = new StringBuffer().append("internal.").append( sourceAttribute ).append( "-time-in-seconds" ).toString();
						try
						{
							long time = ((Date)value).getTime();
							timeInSeconds = String.valueOf(time/1000);
						}
						catch ( Exception e )
						{
							// If the value is not a Date, the cast throws and the option is set to
							// 0 while the row keeps being processed.
							timeInSeconds = "0";
							//not throwing exception
						}
						setObjectOption( plmChild,optionName,timeInSeconds );
					}
				}
			}
		}
	}
	
	/**
	 * Helper method to add the configured relations of the given PLM object to the response object.
	 * 
	 * @param context
	 * @param response
	 * @param plmObject
	 */
	protected void addConfiguredObjectRelations( PlmContext context, IAgileSession session, PlmResponse response,
			PlmObject plmObject, IDataObject sdkObject )
	{
		// Delegates with no excluded tables, so every configured table is read.
		addConfiguredObjectRelations( context, session, response, plmObject, sdkObject,null );
	}
	
	/**
	 * Helper method to add the configured relations of the given PLM object to the response object.
	 * 
	 * @param context
	 * @param response
	 * @param plmObject
	 */
	protected void addConfiguredObjectRelations( PlmContext context, IAgileSession session, PlmResponse response,
					                               PlmObject plmObject, IDataObject sdkObject, List excludeTables )
	{
		// With no SDK object there is nothing to read, so no relations and no status are added.
		if( null == sdkObject ) return;
		
		// Each table id in the context's table mappings is processed in its own try block. A
		// failing table only adds a warning, and the remaining tables are still read.
		Map tableMappings = getTableMappings( context );      //table configurations for the object
		Iterator mapIter = tableMappings.keySet().iterator();
		while ( mapIter.hasNext() ) 
		{
			Integer tableId = (Integer) mapIter.next();
			if((null !=excludeTables )&&(excludeTables.contains(tableId))) 
			  continue;
			try 
			{
				ITable table = sdkObject.getTable( tableId );
				if ( null != table ) 
				{
					Iterator iterator = table.iterator();
					while ( iterator.hasNext() ) 
					{
						IRow sdkRow = (IRow) iterator.next();
						IDataObject targetObject = null;
						// A row whose referent cannot be read as a data object, for any exception
						// including a failed cast, is treated like a row without a referent.
						try { targetObject = (IDataObject) sdkRow.getReferent(); } catch (Exception e) {targetObject = null;} 
						String entity = null;
						if ( null != targetObject ) 
						{
							// The child entity is chosen per table and subclass. When it equals
							// the parent's own entity and no relation name is configured between
							// the two, the child falls back to entity row. Example: a part row in
							// a part table with no part-to-part relation becomes a row child.
							entity = getEntityForSubclass( context, tableId, targetObject.getAgileClass().getName() );
							if ( plmObject != null && !StringHelper.isEmpty( entity ) && StringHelper.equals( plmObject.getEntity().getName(), entity ) ) 
							{
								String relName = getRelationName( context, tableId, plmObject.getEntity().getName(), entity );
								if ( StringHelper.isEmpty( relName ) ) 
									entity = "row";
							}
						}
						else if ( null == targetObject )
							entity = "row";
						
						// If the chosen entity yields no PLM object but a referent exists, a
						// second attempt uses the entity mapped to the subclass name alone,
						// without the table id.
						PlmObject targetPlmObject = PlmFactory.createObject( entity );
						if ( targetPlmObject == null && targetObject != null ) {
							String subClassName = targetObject.getAgileClass().getName();
							targetPlmObject = PlmFactory.createObject( getEntityForSubclass( context, subClassName ) );
						}
							
						// A child whose class name is file gets file name, number, version and
						// file id from the referenced folder, then all mapped row values. Any
						// other child gets attributes from its referent's title block, cover page
						// or files row and none from the row.
						if(null != targetPlmObject && "file".equals(targetPlmObject.getEntity().getClassName()))
						{
							//** if the plm object is of type file, fill up the "file name, number and version" attributes 
							populateFileBasicAttributes( sdkRow, targetPlmObject, targetObject );
							//** add all basic attributes from the row to the plmObject
							addPropertiesFromSdkRowToPlmChild( context, sdkRow, targetPlmObject, targetPlmObject.getEntity().getName(),null );
						}
						else 
						{
							if ( null != targetObject )
								populateChildBasicAttributes( context, targetObject, targetPlmObject );
						}
						// The relation name is looked up per table for the parent and child entity
						// pair; without one, the child is built but never attached to plmObject.
						// With one, the row's values are also copied onto the relation under the
						// relation's own entity mapping.
						String relationEntity = getRelationName( context, tableId, plmObject.getEntity().getName(), targetPlmObject.getEntity().getName() );
						if(null != relationEntity)
						{
							PlmRelation relation = plmObject.createRelation( relationEntity, targetPlmObject );
							addPropertiesFromSdkRowToPlmChild( context, sdkRow, relation ,relation.getEntity().getName(),null );
						}
					}
				}
			} 
			catch ( APIException e ) 
			{
				if ( null != response ) 
				{
					// The message names the table id, for example Could not load table '12' for
					// Plm object. A null response means the failure is dropped without any status.
					String msg = new StringBuffer("Could not load table '")
									.append( tableId )
					                	.append("' for Plm object. ")
					                .toString();
					PlmSdkStatusHelper.addWarnStatus( getLogger(), response,
                                                      plmObject, msg, null, null, null, e );					     
				}
			}
			catch (PlmException e) 
			{
				if ( null != response ) 
				{
					String msg = new StringBuffer("Could not load table '")
									.append( tableId )
									.append("' for Plm object. ")
									.toString();
					PlmSdkStatusHelper.addWarnStatus( getLogger(), response, plmObject, msg, 
													   null, null, null, e );					     
				}
			}
		}
	}
	
	/**
	 * Helper method to fill up  "file name, number and version" attributes if the plm object,
	 * fill up based on the file object. THis is needed for the file folders and items.
	 * @param sdkRow
	 * @param plmObject
	 * @param referent
	 * @throws APIException
	 * @throws PlmException
	 */
	protected void populateFileBasicAttributes(IRow sdkRow, PlmObject plmObject ,IDataObject referent) throws  APIException, PlmException
	{
		// The file name is taken from the row's attachment file-name value, and the folder
		// files-table file-name value is used when getProperty returns an empty string for the
		// first.
		Map sdkRowValues = sdkRow.getValues();
		//** now get refrenced file folder and other attributes from row containg file association 
		Map ffValues = new HashMap();
		// fileId starts at 0 and keeps that value unless a row in the folder's files table has the
		// same name.
		String fileId="0",fileName = getProperty(sdkRowValues, ItemConstants.ATT_ATTACHMENTS_FILE_NAME);
		if("".equals(fileName))
			fileName =getProperty(sdkRowValues, FileFolderConstants.ATT_FILES_FILE_NAME);
		
		try 
		{
			// The referenced folder's title block supplies number and version. Any exception in
			// this block, such as a null referent or an empty table, discards those values, so
			// number and version are then read from an empty map.
			IRow titleBlock = (IRow) referent.getTable(FileFolderConstants.TABLE_TITLEBLOCK).iterator().next();
			ffValues =  titleBlock.getValues() ;
			Iterator iterator = referent.getTable(FileFolderConstants.TABLE_FILES).iterator();
			IRow row = null;
			//** now get IFile row
			while (iterator.hasNext()) 
			{
				row  = (IRow) iterator.next();
				// Names are compared exactly, and the first matching row's object id becomes the
				// file id.
				if(fileName.equals(row.getValue(FileFolderConstants.ATT_FILES_FILE_NAME)))
				{
					fileId = row.getObjectId().toString();
					break;
				}
			}
		} 
		catch (Exception e) {ffValues = new HashMap();}
		
		// All four attributes are set whether or not the lookups above succeeded.
		setAttributeValue(plmObject,"file-name",fileName );
		
		String folderNumber = getProperty(ffValues,FileFolderConstants.ATT_TITLE_BLOCK_NUMBER);
		setAttributeValue(plmObject,"number",folderNumber );
		
		String folderVersion = getProperty(ffValues,FileFolderConstants.ATT_TITLE_BLOCK_VERSION);
		setAttributeValue(plmObject,"version",folderVersion );
		
		setAttributeValue(plmObject,"file-id",fileId );		
	}
	 
	/**
	 * Picks the first row of a table chosen by the referent's kind: the title block for items, the
	 * cover page for changes, or the first files row for file folders. It copies that row's mapped
	 * values onto plmObject, using the referent's subclass for the mapping, and rejects any other
	 * kind with a PlmException.
	 */
	protected void populateChildBasicAttributes( PlmContext context, IDataObject file, PlmObject plmObject ) throws APIException, PlmException 
	{
		/*
		 * get the attributes from the entry titleblock for this child
		 */
		IRow titleBlockRow = null;
		
		if(isItem(file))
		{
			titleBlockRow = (IRow) file.getTable( ItemConstants.TABLE_TITLEBLOCK ).iterator().next();
			if ( null != titleBlockRow ) 				
				addPropertiesFromSdkRowToPlmChild( context, titleBlockRow, plmObject, plmObject.getEntity().getName(), file.getAgileClass().getName() );
		}
		else if(isChange(file))
		{
			titleBlockRow = (IRow) file.getTable( ChangeConstants.TABLE_COVERPAGE ).iterator().next();
			if ( null != titleBlockRow ) 				
				addPropertiesFromSdkRowToPlmChild( context, titleBlockRow, plmObject, plmObject.getEntity().getName(), file.getAgileClass().getName() );
		}
		else if(isFileFolder(file))
		{
			Iterator filesIter = file.getTable( FileFolderConstants.TABLE_FILES ).iterator();
			// Only this branch checks hasNext, so a folder with no files leaves plmObject without
			// these attributes.
			titleBlockRow = filesIter.hasNext() ? (IRow) filesIter.next() : null;
			if ( null != titleBlockRow ) 				
				addPropertiesFromSdkRowToPlmChild( context, titleBlockRow, plmObject, plmObject.getEntity().getName(), file.getAgileClass().getName() );
		}
		else 
			throw new PlmException( "Table id for " + file.getAgileClass().getName()
					+ " is not configured for populating the basic " + "attributes of this class. " );
	}
	
	/**
	 * Helper method to get an (Agile) representation of the given PLM object
	 * through an object lookup. This lookup is performed using the number
	 * attribute. The number attribute is set by looking up the entry in the
	 * field correlation map.
	 * 
	 * @param context
	 * @param object
	 * @return
	 * @throws APIException
	 * @throws PlmException
	 */
	public IDataObject getObjectFromPlmObject( PlmContext context,  PlmObject object ) throws APIException, PlmException 
	{
		// Finds which PLM attribute holds the number by mapping getNumberFieldId(), as a string,
		// through the context for this entity.
		String attrNumber = context.getSourceAttribute( object.getEntity().getName(), String.valueOf( getNumberFieldId() ) );
		String number = object.getAttributeValue( attrNumber );
		// An empty number and a lookup miss both set option internal.found to false on the object
		// and return null, so callers get null instead of an exception.
		if ( StringHelper.isEmpty( number ) ) 
		{
			object.setOptionValue( "internal.found", String.valueOf( false ) );
			return null;
		}
		IAgileSession session = getSession( context );
		// getObject also returns null when the session lookup throws, after logging it, so a
		// failing lookup looks the same here as a missing object.
		IDataObject dataObject = getObject( session, number );
		if ( dataObject == null ) 
		{
			object.setOptionValue( "internal.found", String.valueOf( false ) );
			return null;
		}
		return dataObject;
	} 
	
	/**
	 * Helper method to get the value of the SDK attribute name.
	 * 
	 * @param row
	 * @param attName
	 * @return
	 * @throws APIException
	 */
	protected Object getValueByAttName( IRow row, String attName ) throws APIException 
	{
		// Scans the row's cells in order and compares cell names without regard to case. It
		// returns the first match's value, or null for a null name or when no cell matches.
		Object result = null;
		if ( null != attName ) 
		{
			ICell[] cells = row.getCells();
			for ( int i = 0; i < cells.length; i++ ) 
			{
				if ( attName.equalsIgnoreCase( cells[ i ].getName() ) ) 
				{
					result = cells[ i ].getValue();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Helper method to retrieve an IDataObject by its number (from any subclass)
	 * 
	 * @param session
	 * @param objectId
	 * @return
	 * @throws APIException
	 */
	protected IDataObject getObject( IAgileSession session, String objectId ) throws APIException 
	{
		return getObject( session, getBaseClassId(), objectId );
	}
	
	/**
	 * Same as getObject( IAgileSession session, String objectId ), but looks directly in the subclass.
	 * 
	 * @param session
	 * @param classId
	 * @param objectId
	 * @return
	 * @throws APIException
	 * @see #getBaseClassId()
	 */
	protected IDataObject getObject( IAgileSession session, Integer classId, String objectId ) throws APIException 
	{
		getLogger().debug("getObject: try to find object with id "+objectId);
		IDataObject result = null;
		// Empty numbers and the #AUTO_NUMBER placeholder are never looked up, because they name no
		// stored object; null is returned for them.
		if (!StringHelper.isEmpty(objectId) && !"#AUTO_NUMBER".equalsIgnoreCase(objectId)) 
		{
			// Any failure from the session, checked or unchecked, is logged and leaves the result
			// null.
			try 
			{
				result = (IDataObject) session.getObject( classId, objectId );
			} 
			catch ( APIException aex ) 
			{
				getLogger().error("The Get Object has error ",aex);
			}
			catch ( Throwable e ) 
			{
				getLogger().error("The Get Object has error ",e);
			}
		}
		return result;
	}
	
	/**
	 * Helper method to create the Agile (SDK) representation of the given Plm object.
	 * 
	 * @param context
	 * @param plmObject
	 * @return
	 * @throws APIException
	 * @throws PlmException
	 */
	protected IDataObject create( PlmContext context, PlmObject plmObject ) throws APIException, PlmException 
	{
		IAgileSession session = getSession( context );

		Map objAttributes = plmObject.getAttributes();
		Map fields = new HashMap();
		String entityName = plmObject.getEntity().getName();
	    // The number-source-id option chooses the autonumber source. A missing or non-numeric
	    // value becomes null, which makes createObject use the first source.
	    String strNumberSourceId = plmObject.getOptionValue("number-source-id");
	    Integer numberSourceId;
	    try
	    {
	      numberSourceId = new Integer(strNumberSourceId);
	    }
	    catch(Exception e)
	    { 
	      numberSourceId = null;
	    }

	    /*
	     * target field values are loaded with default value
	     */
		String subclassName = getSubclassName( context,	plmObject.getEntity().getName() );
		Integer classId = getSubClassId( session, subclassName );
		
		/*
		 * override default class
		 */
		if(!StringHelper.isEmpty(plmObject.getOptionValue( "subclass" )))
		{
			String subclass = plmObject.getOptionValue( "subclass" );
			try
			{
				classId = new Integer(subclass);
				subclassName = getSubclassName( session, classId );
			}
			catch ( NumberFormatException e )
			{
				classId = getSubClassId( session, subclass );
				subclassName = subclass;
			}
		}
		
		// Mapped PLM attribute values are turned into SDK field ids in fields for the create
		// action, and the number is also taken from fields when it is present.
		extractTargetFieldValue( context, entityName, subclassName,	objAttributes, fields, "create" );
		Integer numberFieldId = getNumberFieldId();
		IDataObject dataObject = createObject( session, classId, fields, numberFieldId, numberSourceId );
		// After creation the number is read back from the object's cell, which covers generated
		// numbers, and stored in the mapped PLM attribute so the caller's object carries it.
		String numberAttribute = getSourceAttribute( context, entityName, subclassName, String.valueOf( numberFieldId ) );
		String number = String.valueOf( dataObject.getCell( numberFieldId ).getValue() );
		if ( null != numberAttribute && !StringHelper.isEmpty( number ) ) 
			plmObject.setAttributeValue( numberAttribute, number );
		return dataObject;
	}
	
	/**
	 * Helper method to create string representation of the timestamp of the time stamp field set.
	 * 
	 * @param context
	 * @param object
	 * @param row
	 * @return String value of the timestamp, or "0" if no time stamp is set.
	 */
	public String getTimestamp(PlmContext context, IDataObject object, IRow row) 
	{
		// The result is 0 when no timestamp field is configured, when the object is neither an
		// item nor a file folder, or when any step throws.
		String timeStamp = "0";
		Integer timeStampField = getTimestampField( context );
		if ( null == timeStampField )
			return timeStamp;
		try 
		{
			// For items the row is an attachment row. Its file name is matched, ignoring case,
			// against the referenced folder's files table, and the matching row's date field gives
			// milliseconds since the epoch. Example: a Date of 1700 ms gives "1700".
			if ( isItem( object ) ) 
			{
				//** look up the matching file in the referenced file folder and take its timestamp
				String fileName = row.getValue( ItemConstants.ATT_ATTACHMENTS_FILE_NAME ).toString();
				IFileFolder fileFolder = (IFileFolder)row.getReferent();
				Iterator iter = fileFolder.getTable( FileFolderConstants.TABLE_FILES ).iterator();
				IRow fileRow = null;
				Map values = null;
				while( iter.hasNext() )
				{
					fileRow = (IRow)iter.next();
					values = fileRow.getValues();
					if ( values.get( FileFolderConstants.ATT_FILES_FILE_NAME ).toString().equalsIgnoreCase( fileName )) 
					{
						timeStamp = ( new Long ( ((Date) values.get( timeStampField ) ).getTime() ) ).toString();
						return timeStamp;
					}
				}
			}
			// For file folders the row itself holds the timestamp field. An item whose file name
			// matches no row also reaches this check.
			if ( isFileFolder( object ) )
				timeStamp = (new Long (((Date) row.getValue( timeStampField )).getTime())).toString();
		}catch ( Exception e) { /* timeStamp stays "0" */ }
		return timeStamp;
	}
	   
	   /**
	    * Method to return the complete structure for an object 
	    */
	   public PlmResponse getCompleteStructure( PlmContext context, PlmRequest request )
	   {
		    // Uses the same per-object loop and error handling as toggleCheckOutStatus, with
		    // getCompeleteStructureHelper supplying each result.
		    PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
			IAgileSession session = getSession( context );

			PlmData data = request.getData();
			PlmData resultData = response.getData();
			PlmObject plmObject = null;
			
			try 
			{
			
				Collection plmObjects = data.getObjects();
				if ( null != plmObjects ) 
				{
					Iterator iter = plmObjects.iterator();
					while ( iter.hasNext() ) 
					{
						plmObject = (PlmObject) iter.next();
						resultData.addObject( getCompeleteStructureHelper( context, session, plmObject ) );
					}
				}
				
				return response;
			}
			catch ( APIException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			} 
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
	    }
	   
	   /**
	    * Public Method to delete Plm Objects
	    */
	    public PlmResponse delete( PlmContext context, PlmRequest request ) 
	    {
	    	// Deletes the request objects in order and echoes each deleted one into the response.
	    	// A failure ends the loop, while earlier deletions stay done and listed.
	    	PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
			
			PlmData data = request.getData();
			PlmData resultData = response.getData();
			PlmObject plmObject = null;
			
			try 
			{
				Collection plmObjects = data.getObjects();
				if ( null != plmObjects ) 
				{
					Iterator iter = plmObjects.iterator();
					while ( iter.hasNext() ) 
					{
						plmObject = (PlmObject) iter.next();
						delete( context, plmObject );
						resultData.addObject( plmObject );
					}
				}
				
				return response;
			}
			catch ( APIException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			} 
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
		}
	    
	    /**
	     * Helper Method to delete Plm Objects
	     * @param context
	     * @param plmObject
	     * @throws APIException
	     * @throws PlmException
	     */
	   	public void delete( PlmContext context, PlmObject plmObject ) throws APIException, PlmException 
		{
			if ( plmObject == null ) 
			{
				getLogger().error("The given object is null");
				throw new PlmException( "The given object is null" );
			}
			
			// The number attribute is used only in the error message; the lookup goes through
			// getObjectFromPlmObject and its mapped number attribute.
			PlmAttribute attribute = plmObject.getAttribute( "number" );
			String number =  attribute.getValue();
			IDataObject sdkItem = getObjectFromPlmObject( context, plmObject );
			if(sdkItem==null)
			{
				throw new PlmException( "The document for the given identity = "+ number+" does not exist" );
			}
			// Deletion acts on the SDK object only; the PLM object is left as it was.
			sdkItem.delete();
		}

		/**
		 * Method to load the objects
		 */
		public PlmResponse loadObjects( PlmContext context, PlmRequest request ) 
		{
			// A request object with no matching SDK object is marked not found and still returned.
			// A found one is refilled in place by getPlmObject, because the request object is
			// passed in to be reused.
			PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
	
			PlmData data = request.getData();
			PlmData resultData = response.getData();
			PlmObject plmObject = null;
			try 
			{
				Collection plmObjects = data.getObjects();
				if ( null != plmObjects ) 
				{
					Iterator iter = plmObjects.iterator();
					while ( iter.hasNext() ) 
					{
						plmObject = (PlmObject) iter.next();
						IDataObject dataObject = getObjectFromPlmObject( context, plmObject );
						if(null == dataObject)
							plmObject.setOptionValue( "internal.found", String.valueOf( false ) );
						else
							plmObject = getPlmObject( context, dataObject, plmObject );
						resultData.addObject( plmObject );
					}	
				}
				return response;
			}
			catch ( APIException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						e.getClass().getName(), null, e );
				return response;
			}
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
		}
		
		public PlmResponse update( PlmContext context, PlmRequest request ) 
		{
			PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
			IAgileSession session = getSession( context );
	
			PlmData data = request.getData();
			PlmData resultData = response.getData();
			PlmObject plmObject = null;
			// The header parameter create-if-does-not-exist must be exactly "true" to create
			// missing objects; any other value, including TRUE or no value, means update only.
			boolean createIfNonExistent = false;
			String createFlag = request.getHeader().getParameterValue( "create-if-does-not-exist" );
			
			if ( String.valueOf( true ).equals( createFlag ) ) 
				createIfNonExistent = true;
			
			try 
			{
				// The request's warning codes are disabled on the session for the whole batch and
				// enabled again after it; each code goes through its string form to an Integer.
				Object[] warningCodes = getDisabledWarningCodes( request );
				if(null != warningCodes) 
					for ( int i = 0; i < warningCodes.length; i++ ) 
						session.disableWarning( new Integer( String.valueOf( warningCodes[ i ] ) ) );
				Collection plmObjects = data.getObjects();
				if ( null != plmObjects ) 
				{
					Iterator iter = plmObjects.iterator();
					while ( iter.hasNext() ) 
					{
						plmObject = (PlmObject) iter.next();
						resultData.addObject( update( context, plmObject, createIfNonExistent ) );
					}
				}
				
				if(null != warningCodes)
					for ( int i = 0; i < warningCodes.length; i++ ) 
						session.enableWarning( new Integer( String.valueOf( warningCodes[ i ] ) ) );
			
				return response;
			}
			catch(APIException ex) 
			{
				// An APIException flagged as a warning becomes a warning status instead of an
				// error, but in both cases the remaining objects are not processed.
				if ( ex.isWarning() ) 
				{
					PlmSdkStatusHelper.addWarnStatus(getLogger(), response, plmObject, null, null,
							ex.getClass().getName(), null, ex);
					return response;
				}
				else 
				{
					PlmSdkStatusHelper.addErrorStatus(getLogger(), response, plmObject, null, null,
							ex.getClass().getName(), null, ex);
					return response;
				}				
			}
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
		}
		
		/**
		 * Helper method to update or create an Agile (SDK) representation for the given Plm object.
		 * 
		 * @param context
		 * @param plmObj
		 * @param createIfNonExistent
		 * @return
		 * @throws APIException
		 * @throws PlmException
		 */
		protected PlmObject update( PlmContext context, PlmObject plmObj, boolean createIfNonExistent ) throws APIException, PlmException {
			
			if ( plmObj == null ) 
			{
				getLogger().error("The given object is null");
				throw new PlmException( "The given object is null" );
			}
			Map objAttributes = plmObj.getAttributes();
			String entityName = plmObj.getEntity().getName();
			Map fields = new HashMap();
			// A lookup miss either fails or creates the object first. Creating it also writes the
			// generated number onto plmObj.
			IDataObject dataObject = getObjectFromPlmObject( context, plmObj );
			if ( dataObject == null ) 
			{
				if ( !createIfNonExistent ) 
					throw new PlmException( "Cannot find the data object to update." );
				dataObject = create( context, plmObj );
			}
			// Field values are extracted again for the update action, using the stored object's
			// real subclass name, and set even on an object just created.
			extractTargetFieldValue( context, entityName, dataObject.getAgileClass().getName(), objAttributes, fields, "update" );
			IAgileSession session = getSession( context );
			setProperties( session, dataObject, fields );
			// Returns a new PlmObject built from the SDK object rather than the input, so the
			// result shows the stored values.
			plmObj = getPlmObject( context, dataObject, null );
			return plmObj;
		}
		
		/**
		 * Helper method to set given attributes on an (SDK) IDataObject.
		 * 
		 * @param session
		 * @param dataObject
		 * @param attributes
		 * @throws APIException
		 */
		protected void setProperties( IAgileSession session, final IDataObject dataObject, final Map attributes ) throws APIException 
		{
			if ( dataObject != null ) 
			{
				// Values are checked against the object's cells by getVerifiedValues, and nothing
				// is written when none of them pass.
				ICell cells[] = dataObject.getCells();
				getLogger().debug("setProperties: About to verify values validity.");
				final Map verifiedValues = getVerifiedValues( cells, attributes );
				if ( verifiedValues.size() > 0 ) 
				{
					getLogger().debug("setProperties: setValues()");
		  			try 
		  			{
		  				// setValues runs through executeWarningIgnored inside an anonymous
		  				// WarningDisabler that keeps the session it is handed. An APIException
		  				// from it is logged and rethrown.
		  				executeWarningIgnored( new WarningDisabler() {
		  					public void run( IAgileSession pSession ) throws APIException {
		  						mSession = pSession;
		  						dataObject.setValues( verifiedValues );
		  					}
		  					private IAgileSession mSession;
							public IAgileSession getSession() {
								return mSession;
							}
		  				}, session );
					}
		  			catch( APIException ex ) 
					{
		  				getLogger().error( ex.toString() );
		  				throw ex;
					}	
				}
			}
		}
		
		/**
		 * Helper method to add the (SDK) object represented by the given Plm Object to the recently visited folder
		 * for the current user.
		 * 
		 * @param context
		 * @param request
		 * @return
		 */
		public PlmResponse addToRecentlyVisited(PlmContext context, PlmRequest request)
		{
	        // Adds each found SDK object to the current user's recent-visit folder; objects that
	        // are not found are skipped without any status.
	        PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
			IAgileSession session = getSession( context );
			PlmObject object = null;
			
			try 
			{
				PlmData plmData = request.getData();
	
				if ( plmData != null ) 
				{
					Collection<PlmObject> plmObjs = (Collection<PlmObject>) plmData.getObjects();
					
					if ( plmObjs != null ) 
					{
						Iterator iter = plmObjs.iterator();
						while ( iter.hasNext() ) 
						{
							object = (PlmObject) iter.next();
							IAgileObject agObject = getObjectFromPlmObject( context, object );
					        if ( null != agObject) 
			                    session.getCurrentUser().getFolder( FolderConstants.TYPE_RECENT_VISIT ).add( agObject );
						}
					}
				}
			} 
			catch (APIException e) 
			{
				// Warnings and errors both end the loop; only the status kind differs.
				if ( e.isWarning() ) 
				{
					String msg = "API Exception while trying to add an object to the recently visited folder.";
					
					PlmSdkStatusHelper.addWarnStatus( getLogger(), response, object, msg, null, e.getClass().getName(), null, e);
					return response;
				}
				else 
				{
					String msg = "API Exception while trying to add an object to the recently visited folder. ";
					
					PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, msg, null, e.getClass().getName(), null, e);
					 return response;
				}
			}
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
			return response;
		}
		
		/**
		 * Helper method to fill the given Plm Object (typically, a sub-table of another object), by 
		 * populating the PLM Child of the specified type from the data in the specified table.
		 * @param context
		 * @param dataObject
		 * @param plmObject
		 * @param relationType
		 * @param childEntity
		 * @param tableType
		 * @throws PlmException 
		 * @throws APIException 
		 */
		public void fillFromTable( PlmContext context, IDataObject dataObject, PlmObject plmObject, String relationType, String childEntity, Integer tableType ) throws APIException, PlmException 
		{
			// Each row of the given table becomes a new childEntity object linked to plmObject
			// under relationType, and the row's values are copied onto the relation. The child
			// gets attributes only when its class name is file.
			ITable property_table = dataObject.getTable( tableType );
			Iterator table_iterator = property_table.iterator();
			while (table_iterator.hasNext()) 
			{
				IRow sdkRow = (IRow) table_iterator.next();
				IDataObject referent = (IDataObject)(sdkRow.getReferent());
				PlmObject refObj = PlmFactory.createObject( childEntity );
				/** If the plm object is of type file, fill up the "file name, number and version" attributes **/
				if("file".equals(refObj.getEntity().getClassName()))
					populateFileBasicAttributes(sdkRow, refObj ,referent);
				PlmRelation relation = plmObject.createRelation(relationType,refObj );
				addPropertiesFromSdkRowToPlmChild(context,sdkRow, relation ,relationType,null);
			}
		}
		
		/**
		 * Public method to get the files from the data object and to return 
		 * the plm Object
		 * 
		 */
		public PlmResponse getFiles( PlmContext context, PlmRequest request ) 
		{
			// Uses the same per-object loop and error handling as getCompleteStructure, with the
			// subclass's getFilesHelper producing each result.
			PlmInternalResponse response = (PlmInternalResponse) PlmImplHelper.createResponse( request, false );
			IAgileSession session = getSession( context );

			PlmData data = request.getData();
			PlmData resultData = response.getData();
			PlmObject plmObject = null;
			try 
			{
				Collection plmObjects = data.getObjects();
				if ( null != plmObjects ) 
				{
					Iterator iter = plmObjects.iterator();
					while ( iter.hasNext() ) 
					{
						plmObject = (PlmObject) iter.next();
						resultData.addObject( getFilesHelper( context, session, plmObject ) );
					}
				}
				
				return response;
			}
			catch ( APIException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			} 
			catch ( PlmException e ) 
			{
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, plmObject, null, null, 
						                           e.getClass().getName(), null, e );
				return response;
			}
		}
		
		/**
		 * Method to get the files from the data object and to return
		 * the plm Object
		 * @param context
		 * @param session
		 * @param plmObject
		 * @return
		 * @throws APIException
		 * @throws PlmException
		 */
		public abstract PlmObject getFilesHelper( PlmContext context, IAgileSession session, PlmObject plmObject ) throws APIException, PlmException;
		
		/**
		 * Public method to handle attachments to the object  
		 * @param context
		 * @param dataObject
		 * @param plmObject
		 * @throws APIException
		 * @throws PlmException
		 */
		public abstract void fillAttachments( PlmContext context, IDataObject dataObject, PlmObject plmObject ) throws APIException, PlmException;
		
    	/**
    	 * Public method to set the properties of rows for the attachments of 
    	 * the data object
    	 * @param context
    	 * @param relation
    	 * @param row
    	 * @param values
    	 * @param ignoredFields
    	 */
    	public void setAttachementRowProperties( PlmContext context, PlmRelation relation, IRow row, Map values, List ignoredFields ) 
    	{
     	    // A null values map is replaced by a new one; a map passed in by the caller is filled
     	    // in place.
     	    if( null == values )
		    	values = new HashMap();
			PlmObject plmChildObject = relation.getChild();
			/*
			 * get mappings for this child.
			 */
			Map attributes = plmChildObject.getAttributes();
			if ( null != attributes ) 
			{
				Iterator attribIter = attributes.keySet().iterator();
				while ( attribIter.hasNext() ) 
				{
					String attribName = String.valueOf( attribIter.next() );
					// Each child attribute name is mapped through the relation's entity to an SDK
					// attribute id. Names that do not map to an integer are logged and skipped,
					// and ids in ignoredFields are left out. Example: an attribute mapped to "7"
					// puts its value under key 7.
					String strAttribute = context.getTargetAttribute( relation.getEntity().getName(), attribName );
					try 
					{
						Integer targetAttribute = new Integer( strAttribute );
						if ( !ignoredFields.contains( targetAttribute ) )
							values.put( targetAttribute, ( (PlmAttribute) attributes.get( attribName ) ).getValue() );
					} 
					catch ( NumberFormatException e ) 
					{
						getLogger().warn( "Attribute '" + attribName + "' is not correctly mapped to an " + 
											"SDK attribute and will be ignored." );
					}
				}
			}
			// The row is written only when at least one value is present; a write failure is
			// logged and not passed to the caller.
			if ( values.size() > 0 ) 
			{
				try 
				{
					setProperties( row, values );
				} 
				catch ( APIException e ) 
				{
					getLogger().error("Error while trying to set PLM API attributes for the new file relation. " + "Error is: " + e.getMessage(), e );
				}
			}
      	}
}
