package com.jalvono.plmapi.handler.sdk;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.CommonConstants;
import com.jalvono.api.FileFolderConstants;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IFileFolder;
import com.jalvono.api.IItem;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.ManufacturingSiteConstants;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.SdkConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.HandlerHelper;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.xml.XmlException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SDK implementation of the "Document" PLM API Object Handler. This
 * handler supports the CRUD operations on Document objects, as well as the
 * operations of assigning and managing the file attachment-relationship.
 */
public class Document extends ObjectHandler implements PlmObjectHandler
{
    private static final Logger LOGGER = Trace.getLogger( Document.class );

    public static final int SAVE_ONLY_IF_NOT_CHECKEDOUT = 1;
    public static final int SAVE_ONLY_IF_UNCHANGED = 2;
    public static final int SAVE_ONLY_IF_CHECKEDOUT_BY_USER = 3;

    protected String getRelationEntityName() {
        return "document-document-relation";
    }

    protected String getFileRelationEntityName() {
        return "document-file-relation";
    }

    protected Integer getBaseClassId() {
        return ItemConstants.CLASS_DOCUMENTS_CLASS;
    }

    /** Quick search types supported for documents. */
    protected int[] getQuickSearchTypes() {
        return new int[]{ 2 };
    }

    /** Locates the Agile object that corresponds to the given PLM object. */
    protected IAgileObject getObjectFromPlmObject( IAgileSession session, PlmContext context, PlmObject plmObject )
    throws PlmException,APIException 
    {
        return SdkHelper.getObjectFromPlmObject( session, context, plmObject );
    }

    protected Logger getLogger() {
        return LOGGER;
    }
    
    /**
     * Executes the corresponding operation for each given action. This
     * handler defines different kinds of file attachment operations.
     */
    public PlmResponse execute( PlmContext plmContext, String action, PlmRequest request ) {
        // Actions are matched ignoring case, and the first match wins. "createrelations" and
        // "assigndocument" share one implementation, and an unknown action yields an error
        // response.
        if( "loadmetadata".equalsIgnoreCase( action ) ) {
            return loadMetaData( plmContext, request );
        }

        if( "create".equalsIgnoreCase( action ) ) {
            return create( plmContext, request );
        }
        
        if( "getstructure".equalsIgnoreCase( action ) ) {
            return getStructure( plmContext, request, true );
        }
        
        if( "getcompletestructure".equalsIgnoreCase( action ) ) {
            return getCompleteStructure( plmContext, request );
        }
        
        if( "delete".equalsIgnoreCase( action ) ) {
            return delete( plmContext, request );
        }
        
        if( "update".equalsIgnoreCase( action ) ) {
            return update( plmContext, request );
        }

        if( "createrelations".equalsIgnoreCase( action ) ) {
            return assignDocumentRelations( plmContext, request );
        }
        
        if( "assigndocument".equalsIgnoreCase( action ) ) {
            return assignDocumentRelations( plmContext, request );
        }
        
        if( "assignfiles".equalsIgnoreCase( action ) ) {
            return associateWithFile( plmContext, request );
        }
        
        if( "getdocument".equalsIgnoreCase( action ) ) {
            return getDocument( plmContext, request );
        }
        
        if( "getfiles".equalsIgnoreCase( action ) ) {
            return getDocumentFiles( plmContext, request );
        }
        
        if( "locateandcheckout".equalsIgnoreCase( action ) ) {
            return locateAndCheckOut( plmContext, request );
        }
        
        if( "updatecheckoutstatus".equalsIgnoreCase( action ) ) {
            return changeCheckOutStatus( plmContext, request );
        }
        
        if( "getoptions".equalsIgnoreCase( action ) ) {
            return getObjectOptions( plmContext, request );
        }
        
        // Special action named "getproperties"
        if( "getproperties".equalsIgnoreCase( action ) ) {
            // Each step reads the data of the previous step's response, so the order is document,
            // then options, then configured tables.
            PlmResponse response = getDocument( plmContext, request );
            
            // Add options and configured tables to the response
            response = getObjectOptions( plmContext, 
                    PlmImplHelper.createRequest( response, "getproperties", true, true ) );
            return addConfiguredTables( plmContext, 
                    PlmImplHelper.createRequest( response, "getproperties", true, true ), null );
        }
        
        // Special action named "addtorecentlyvisited"
        if( "addtorecentlyvisited".equalsIgnoreCase( action ) ) {
            return addToRecentlyVisited( plmContext, request );
        }
        
        if( "getnextautonumber".equalsIgnoreCase( action ) ) {
            return getNextAutoNumber( plmContext,request );
        }
        
        // Special action to retrieve the where-used information for an object.
        if( "getwhereused".equalsIgnoreCase( action ) ) {
            return getWhereUsed( plmContext,request );
        }

        // Special action to retrieve the linked object the presence of attached related objects.
        if( "getcadassociation".equalsIgnoreCase( action ) ) {
            return getCADAssociation( plmContext, request );
        }
        
        // Special action to locate files in attachments table.
        if( "locatefiles".equalsIgnoreCase( action ) ) {
            return locateFiles( plmContext, request );
        }
        
        // action to execute quicksearch 
        if( "quicksearch".equalsIgnoreCase( action ) ) {
            return quickSearch( plmContext, request );
        }
        
        // Special action executes query
        if( "executequery".equalsIgnoreCase( action ) ) {
            return executeQuery( plmContext,request );
        }
        
        // This action executes find object action
        if( "findObject".equalsIgnoreCase( action ) ) {
            return findObject( plmContext,request );
        }
        
        // This action executes create baseline
        if( "createbaseline".equalsIgnoreCase( action ) ) {
            return createBaseline( plmContext, request );
        }
        
        if( "getassigneditem".equalsIgnoreCase(action)){
            return getParentItemAssignment(plmContext, request);
        }
        
        if("getrevisiontocad".equalsIgnoreCase(action)){
            return getRevisionToCad(plmContext, request);
        }
        if( "getuserswithprivilege".equalsIgnoreCase( action ) ) 
            return getUsersWithPrivilege( plmContext, request );
        
        if( "sendtousers".equalsIgnoreCase( action ) ) 
            return sendToUsers( plmContext, request );
        
        // Unknown/Unsupported Action
        return PlmImplHelper.createErrorResponse( request, 
                "The action " + action + " not supported" );
    }
    
    /**
     * Locates the attached files and checks them out.
     */
    protected PlmResponse locateAndCheckOut( PlmContext plmContext, PlmRequest request ) {
        PlmResponse response = locateFiles( plmContext, request );

        // Do check-out only if previous response is successful
        if( "S".equals( response.getStatus().getType() ) ) {
            // Change the action to 'UpdateCheckOutStatus' and request check out on retrieved files
            PlmRequest newRequest = PlmImplHelper.createRequest( response, "document.updatecheckoutstatus", true, true );
            
            response = toggleCheckOutStatus( plmContext, newRequest, "CHECKOUT" );
        }
        
        return response;
    }
    
    /**
     * Locates the linked attachments and return their properties in the
     * output PlmRequest object. For each new attachment that is located, this
     * action adds an option named 'internal.found' to indicate that the file
     * was found. If additionaly it is detected that file is checked out, then
     * the properties 'internal.checked-out' and 'internal.checked-out-by-other-user'
     * are also added to the response.
     */
    protected PlmResponse locateFiles( PlmContext plmContext, PlmRequest request ) {
        PlmInternalResponse response = PlmImplHelper.createResponse( request, true );

        IAgileSession session = SdkHelper.getSessionFromContext( plmContext );
        if( null == session ) {
            String msg = "Could not locate valid SDK session in context to execute 'document.getcadassociation'";
            return PlmImplHelper.createErrorResponse( response, msg );
        }
        
        try {
            PlmData data = request.getData();
            if( null != data && null != data.getObjects() ) {
                Iterator objectIter = data.getObjects().iterator();
                
                // For each main object in request
                while( objectIter.hasNext() ) {
                    PlmObject object = ( PlmObject )objectIter.next();
                    
                    // Adding attached relations informations
                    if( null != object.getRelations() && object.getRelations().size() > 0 ) {
                        Iterator relIter = object.getRelations().iterator();
                        
                        IAgileObject agObject = SdkHelper.getObjectFromPlmObject( 
                                session, plmContext, object );
                        // A document that cannot be found stops processing of all remaining
                        // objects.
                        if( null == agObject ) {
                            String msg = "Could not locate corresponding data object.";
                            return PlmImplHelper.createErrorResponse( response, object, msg );
                        }
                        
                        while( relIter.hasNext() ) { 
                            PlmRelation relation = ( PlmRelation )relIter.next();
                            
                            // Look for the attached file relation and read its properties
                            if( "document-file-relation".equals( relation.getEntity().getName() ) ) {
                                String fileName = relation.getAttributeValue( "file-name" );

                                IDataObject dataObject = ( IDataObject )agObject;
                                IRow row = ( IRow )findFileInAttachment( 
                                		plmContext, session, dataObject, fileName, IRow.class );
                                
                                // If row exists, then add found option and additional properties to relation,
                                // otherwise add only properly set the option to indicate the found status.
                                boolean found = ( null != row );
                                // internal.found is set on every file relation, as "true" or
                                // "false".
                                relation.setOptionValue( "internal.found", String.valueOf( found ) );
                                
                                if( null != row ) {
                                    // Adding file-id to response
                                    relation.setAttributeValue( "file-id", row.getObjectId().toString() );
                                    
                                    // Adding file-name to response
                                    Map values = row.getValues();
                                    // The requested name is replaced by the name stored on the
                                    // attachment.
                                    relation.setAttributeValue( "file-name", 
                                            getProperty( values, FileFolderConstants.ATT_FILES_FILE_NAME ) );
                                    
                                    // Adding cad-last-view-date to response
                                    Integer timeStampField = SdkHelper.getTimestampField( plmContext );
                                    
                                    Date viewDate = ( null == timeStampField ? null : 
                                            ( Date )values.get( timeStampField ) );
                                    Long longViewDate = ( null == viewDate ? new Long( 0 ) : 
                                            ( new Long( viewDate.getTime() ) ) ); 
                                    relation.setAttributeValue( "cad-last-view-date", 
                                            String.valueOf( longViewDate ) );
                                    
                                    // If FileFolder is checked-out, then add additional properties...
                                    IFileFolder ff = ( IFileFolder )row.getReferent();
                                    if( ff.isCheckedOut() ) {
                                        // Add option 'internal.checked-out'
                                        relation.setOptionValue( "internal.checked-out", String.valueOf( true ) );
                                        
                                        // Adding properties to CheckedOut file
                                        ITable table = ff.getTable( FileFolderConstants.TABLE_TITLEBLOCK );
                                        // The first title block row of the folder is read for the
                                        // check-out user.
                                        Map ffValues = ( ( IRow )table.iterator().next() ).getValues();
                                        String checkoutUser = getProperty( ffValues, FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER );
                                        relation.setOptionValue( "internal.check-out-user", checkoutUser );
                                        
                                        // Check if the file is checked-out by a user different than the one used for 
                                        // running this action, or not.
                                        boolean checkedOutByOtherUser = !checkoutUser.equals( session.getCurrentUser().toString() );
                                        relation.setOptionValue( "internal.checked-out-by-other-user", 
                                                String.valueOf( checkedOutByOtherUser ) );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch( APIException ex ) {
            LOGGER.error( "APIException while trying to retrieve the CAD associated object.", ex );
            return SdkHelper.createErrorResponse( response, ex );
        } catch( PlmException ex ) {
            LOGGER.error( "PlmException while trying to retrieve the CAD associated object.", ex );
            return PlmImplHelper.createErrorResponse( response, ex );
        }

        return response;
    }
    
    /**
     * Retrieves the information of the document to which the file or files relates.
     */
    private PlmResponse getDocument( PlmContext plmContext, PlmRequest request ) {
        PlmInternalResponse response = PlmImplHelper.createResponse( request, false );

        IAgileSession session = null;
        // A connector context supplies its own session; any other context must carry it under
        // "SdkSessionMapKey".
        if (plmContext instanceof SdkConnectorContext) {
        	session = ((SdkConnectorContext)plmContext).getSdkSession();
        } else {
        	session = (IAgileSession)plmContext.getParameterValue( "SdkSessionMapKey" );
        }
        if( null == session ) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.getdocument'";
            return PlmImplHelper.createErrorResponse( response, msg );
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();

        try {
            // A request without objects returns an empty successful response. Any exception
            // discards the results already collected.
            Collection objects = data.getObjects();
            if( null != objects ) {
                Iterator iter = objects.iterator();
                while( iter.hasNext() ) {
                    PlmObject object = ( PlmObject )iter.next();
                    resultData.addObject( getDocument( plmContext, session, object ) );
                }
            }
        } catch( APIException e ) {
            return SdkHelper.createErrorResponse( response, e );
        } catch( PlmException e ) {
            return PlmImplHelper.createErrorResponse( response, e );
        }

        return response;
    }

    /**
     * Helper method to execute the iterative operations of the "getdocument"
     * action.
     */
    private PlmObject getDocument( PlmContext context, IAgileSession session, 
            PlmObject object ) 
    throws APIException, PlmException
    {
    	return getPlmObject( context, session, SdkHelper.getObjectFromPlmObject( session, context, object ), 
    			object );
    }

    /**
     * Retrieves the document together with its attached files.
     */
    private PlmResponse getDocumentFiles( PlmContext plmContext, PlmRequest request ) {
        PlmInternalResponse response = PlmImplHelper.createResponse( request, false );

        IAgileSession session = null;
        if (plmContext instanceof SdkConnectorContext) {
        	session = ((SdkConnectorContext)plmContext).getSdkSession();
        } else {
        	session = (IAgileSession)plmContext.getParameterValue( "SdkSessionMapKey" );
        }
        if( null == session ) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.getdocument'";
            return PlmImplHelper.createErrorResponse( response, msg );
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();

        try {
            Collection objects = data.getObjects();
            if( null != objects ) {
                Iterator iter = objects.iterator();
                while( iter.hasNext() ) {
                    PlmObject object = ( PlmObject )iter.next();
                    resultData.addObject( getDocumentFiles( plmContext, session, object ) );
                }
            }
        } catch( APIException e ) {
            return SdkHelper.createErrorResponse( response, e );
        } catch( PlmException e ) {
            return PlmImplHelper.createErrorResponse( response, e );
        }
        
        return response;
    }

    /**
     * Helper method to execute the iterative operations of the "getfiles"
     * action.
     */
    private PlmObject getDocumentFiles( PlmContext context, IAgileSession session, PlmObject object ) 
    throws APIException, PlmException
    {
    	IAgileObject agObject = SdkHelper.getObjectFromPlmObject( session, context, object );
    	if( null == agObject ) {
    		throw new PlmException( "Could not locate corresponding data object." );
    	}
    	IDataObject document = ( IDataObject )agObject;
    	
    	ITable attachments = document.getTable( ItemConstants.TABLE_ATTACHMENTS );
    	// The document is fetched again by class, number and revision. String.valueOf turns a
    	// missing value into the text "null".
    	Integer classId = ( Integer )document.getAgileClass().getId();
    	Object identifier = document.getValue( ItemConstants.ATT_TITLE_BLOCK_NUMBER );
    	Object revision = document.getValue( ItemConstants.ATT_TITLE_BLOCK_REV );
    	
    	PlmObject result = getPlmObject( context, session, 
    			SdkHelper.getObject( session, classId, String.valueOf( identifier ), 
    					String.valueOf( revision ) ), 
    			null );
    	// Attachments come from the table read before the fetch, and each row becomes one new file
    	// relation.
    	fillAttachments( context, attachments, result );
    	
    	return result;
    }

    /**
     * Utility method to manipulate the checked-out status of a file or group of
     * files that are linked to a document in Agile PLM. This method must
     * furnish an indication of the mode in which it executes the user requested
     * operation.
     */
    protected PlmObject toggleCheckOutStatus( PlmContext context, IAgileSession session,
            PlmObject object, String mode ) 
    throws APIException,PlmException
    {
        IDataObject document = ( IDataObject )SdkHelper.getObjectFromPlmObject( session, context, object );
        if( object != null && object.getRelations() != null && object.getRelations().size() > 0 ) {
            Collection coll = object.getRelations();
            Iterator iterator = coll.iterator();
            while( iterator.hasNext() ) {
                PlmRelation relation = ( PlmRelation )iterator.next();
                // Only file relations are toggled; other relations are returned untouched.
                if( "document-file-relation".equals( relation.getEntity().getName() ) ) {
                    toggleCheckOutStatus( session, document, relation, mode );
                }
            }
        }
        
        // The same request object is returned, with check-out options added to its relations.
        return object;
    }

    private void fillAttachments( PlmContext context, ITable attachments, PlmObject plmObject )
    throws APIException, PlmException
    {
        PlmRelation rel;
        Iterator iterator = attachments.getTableIterator();
        while( iterator.hasNext() ) {
            IRow row = ( IRow )iterator.next();
            rel = plmObject.createRelation( "document-file-relation", null );
            
            // Fill attachment relation attributes and options
            SdkHelper.addAttachementProperties( context, row, rel, "document-file-relation" );
        }
    }

    /**
     * Changes the checked out status of the provided file.
     * 
     * @todo must verify if the file is valid, if its name value is valid, and
     *       execute proper exception handling.
     */
    private void toggleCheckOutStatus( IAgileSession session, IDataObject object, 
            PlmRelation plmRelation, String mode )
    throws APIException, PlmException
    {
        String fileName = plmRelation.getAttributeValue( "file-name" );
        
        // Try to locate this file... if not found raise exception
        IRow row = findFileInTable( object.getTable( ItemConstants.TABLE_ATTACHMENTS ),
            ItemConstants.ATT_ATTACHMENTS_FILE_NAME, fileName );
        // A missing attachment aborts the remaining relations of the object; folders already
        // toggled stay toggled.
        if( null == row ) {
            throw new PlmException( "Could not find attachment with name '" + fileName + "'" );
        }
        
        IFileFolder fileFolder = ( IFileFolder )row.getReferent();
        // Modes are matched case-sensitively and each one is guarded by the folder's current
        // state. Repeating a mode does nothing, and any other mode string changes nothing.
        if( "CHECKOUT".equals( mode ) && !fileFolder.isCheckedOut() ) {
            // Checkout file folder
            fileFolder.checkOutEx();
            
            // Set properties in case the checked-out file is requested also
            Object checkOutUser = fileFolder.getValue( FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_USER );
            // Check-out options are set only when the server reports a check-out user. A missing
            // date becomes an empty string.
            if( null != checkOutUser ) {
                plmRelation.setOptionValue( "internal.check-out-user", checkOutUser.toString() );
                
                Date checkoutDate = ( Date )fileFolder.getValue( FileFolderConstants.ATT_TITLE_BLOCK_CHECKOUT_DATE );
                // The date is formatted with the JVM's default locale and time zone.
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                String strCheckoutDate = ( null == checkoutDate ) ? "" : dateFormat.format( checkoutDate );
                plmRelation.setOptionValue( "internal.check-out-date", strCheckoutDate );
            }
        }

        if( "CHECKIN".equals( mode ) && fileFolder.isCheckedOut() ) {
            fileFolder.checkIn();
            // After check-in, the attachment row is pointed at the first entry of the folder's
            // versions.
            row.setValue( CommonConstants.ATT_ATTACHMENTS_FOLDER_VERSION, fileFolder.getVersions()[0] );
        }

        if( "CANCELCHECKOUT".equals( mode ) && fileFolder.isCheckedOut() ) {
            fileFolder.cancelCheckout();
        }
    }

    /**
     * Associates a Document with an existing file.
     */
    PlmResponse associateWithFile( PlmContext plmContext, PlmRequest request ) {
        PlmInternalResponse response = PlmImplHelper.createResponse( request, false );

        IAgileSession session = SdkHelper.getSessionFromContext( plmContext );
        if( null == session ) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse( response, msg );
        }

        PlmData data = request.getData();
        PlmData resultData = response.getData();
        
        try {
            Collection objects = data.getObjects();
            if( null != objects ) {
                Iterator iter = objects.iterator();
                while( iter.hasNext() ) {
                    PlmObject object = ( PlmObject )iter.next();
                    // Only objects whose entity is "document", ignoring case, are processed;
                    // others are left out of the response.
                    if( "document".equalsIgnoreCase( object.getEntity().getName() ) ) {
                        resultData.addObject( associateWithFile( plmContext, session, object ) );
                    }
                }
            }
        } catch( APIException e ) {
            return SdkHelper.createErrorResponse( response, e );
        } catch( PlmException e ) {
            return PlmImplHelper.createErrorResponse( response, e );
        } catch( XmlException e ) {
            return PlmImplHelper.createErrorResponse( response, e );
        }
        return response;
    }

    /**
     * Helper method to execute the iterative operations of the "assignfiles" action.
     */
    PlmObject associateWithFile( PlmContext plmContext, IAgileSession session, PlmObject object ) 
    throws APIException, PlmException, XmlException
    {
        // Find object... if found then associate relations
        IAgileObject agObject = SdkHelper.getObjectFromPlmObject( session, plmContext, object );

        String selection = SdkHelper.getObjectOptionValue( object, "selection" );
        if( null != agObject ) {
            // If 'check-in' or 'check-out' actions were called or not
            boolean checkIn = String.valueOf( true ).equals(
                    SdkHelper.getObjectOptionValue( object, "check-in" ) );
            boolean keepCheckedOut = String.valueOf( true ).equals(
                    SdkHelper.getObjectOptionValue( object, "check-out" ) );
            
            // look for document attachment relation and add new files to doc
            Collection fileRelations = HandlerHelper.getRelationTypes(
                    object.getRelations(), "document-file-relation" );
            object = associateWithFiles( plmContext, session, agObject,
                    fileRelations, selection, checkIn, keepCheckedOut );
        } else {
            // Could not find a match... Must return an error message
            String number = plmContext.getSourceAttribute( object.getEntity().getName(),
                    String.valueOf( ItemConstants.ATT_TITLE_BLOCK_NUMBER ) );
            if( null == number ) {
                throw new PlmException( "Could not find mapping to the TitleBlock.Number attribute. Cannot locate object to associate with file." );
            }
            String identifier = object.getAttributeValue( number );
            LOGGER.error( "Could not find document with number = '" + identifier + "' in the Agile server." );
            throw new PlmException( "Could not find document with number = '" + identifier + "' in the Agile server." );
        }

        return object;
    }

    /**
     * An alternative to the associate with file scenario is the possibility to
     * add new attachments on objects. This scenario is only allowed if for this
     * action a new file-id value was provided.
     * 
     * @todo must consider what to do if a file has only description/ valid
     *       properties to update, or if it has other special internal.* options
     */
    PlmObject associateWithFiles( PlmContext context, IAgileSession session, IAgileObject object, 
            Collection fileRelations, String selection,
            boolean checkIn, boolean keepCheckedOut )
    throws PlmException, APIException, XmlException
    {
        String fileIdAttr = context.getSourceAttribute( "document-file-relation", 
                CommonConstants.ATT_ATTACHMENTS_CONTENT.toString() );
        String fileSizeAttr = context.getSourceAttribute( "document-file-relation", 
                CommonConstants.ATT_ATTACHMENTS_FILE_SIZE.toString() );
        String fileNameAttr = context.getSourceAttribute( "document-file-relation", 
                CommonConstants.ATT_ATTACHMENTS_FILE_NAME.toString() );
        
        // All three mappings are checked before any attachment is read or changed. A missing
        // mapping therefore aborts the action with nothing modified.
        if( null == fileIdAttr || null == fileSizeAttr || null == fileNameAttr ) {
            throw new PlmException( "Attributes for document file relationship are not properly mapped" );
        }

        // Loop over vector of relations checking for new reference to file-id
        List ignoredFields = new ArrayList();
        // Content, name and size are written explicitly through the map below. Listing them here
        // keeps setRowProperties from writing them a second time from the relation's attributes.
        // Both the FileFolderConstants and the CommonConstants ids are listed, because each branch
        // uses a different set.
        ignoredFields.add( FileFolderConstants.ATT_ATTACHMENTS_CONTENT );
        ignoredFields.add( FileFolderConstants.ATT_FILES_FILE_NAME );
        ignoredFields.add( FileFolderConstants.ATT_FILES_FILE_SIZE );
        ignoredFields.add( CommonConstants.ATT_ATTACHMENTS_FILE_NAME );
        ignoredFields.add( CommonConstants.ATT_ATTACHMENTS_FILE_SIZE );

        if (fileRelations != null) {
        	Iterator iterator = fileRelations.iterator();
        	while( iterator.hasNext() ) {
        		PlmRelation fileRelation = ( PlmRelation )iterator.next();
        	
        		// Read file-id reference and properties
        		String fileId = fileRelation.getAttributeValue( fileIdAttr );
        		String fileName = fileRelation.getAttributeValue( fileNameAttr );
        		String fileSize = fileRelation.getAttributeValue( fileSizeAttr );

        		// The size may carry decimals and is truncated, not rounded. For example "2048.0"
        		// and "2048.7" both become 2048L. A null or non-numeric size throws
        		// NumberFormatException before any row is touched for this relation.
        		Double dSize = new Double( fileSize );
        		Long lSize = new Long( dSize.longValue() );

        		// Search for file to be included that matches current file id. If
        		// not found for an update case, then create a new record. If found
        		// for an update, then update its values
        		IDataObject dataObject = ( IDataObject )object;
        		ITable attachments = dataObject.getTable( ItemConstants.TABLE_ATTACHMENTS );

        		Map map = new HashMap();
        		
        		// if no match found, then add new row
        		String fileSelection = ( null == selection ? fileName : selection );
        		IRow row = findFileInTable( 
        				( ( IDataObject )object ).getTable( ItemConstants.TABLE_ATTACHMENTS ), 
        				ItemConstants.ATT_ATTACHMENTS_FILE_NAME, fileSelection );

        		IRow newRow = null;
        		if( row != null ) {
        			// Update existing attachment
        			setRowProperties( context, fileRelation, row, null, ignoredFields );

        			// Check if folder is checked out. If so keep it in that 
        			// status... if not keep it checked-in in case there is an 
        			// existing file with various versions.
        			IFileFolder ff = ( IFileFolder )row.getReferent();
        			boolean isCheckedOut = ff.isCheckedOut();
        			// The Files table of a checked-in folder is edited only after checking it out.
        			// isCheckedOut keeps the state the folder had before this call.
        			if( !isCheckedOut ) {
        				ff.checkOutEx();
        			}

        			// Select most current version because the file will be replaced
        			Object[] versions = ff.getVersions();
        			// Index 0 is treated as the most current version here and after check-in, as
        			// in the private toggleCheckOutStatus.
        			ff.setCurrentVersion( versions[0] );
                    
        			ITable filesTable = ff.getTable( FileFolderConstants.TABLE_FILES );

                    // Remove previous files and replace with new one
                    // Check if only the most current file must persist or not.
                    IRow oldRow = null;
                    // An old file is only looked for when a non-empty file name was sent.
                    // Otherwise the new file is added and no existing file is removed.
                    if( null != fileName && !"".equals( fileName ) ) {
                        oldRow = findFileInTable( filesTable, 
                            FileFolderConstants.ATT_FILES_FILE_NAME, fileSelection ); 
                    }

                    // The file id must be an integer string, otherwise NumberFormatException is
                    // thrown at this point.
                    map.put( FileFolderConstants.ATT_ATTACHMENTS_CONTENT, new Integer( fileId ) );
                    map.put( FileFolderConstants.ATT_FILES_FILE_NAME, fileName );
                    map.put( FileFolderConstants.ATT_FILES_FILE_SIZE, lSize );

                    // The new file row is created before the old one is removed.
                    newRow = filesTable.createRow( map ); // Add new file
                    if( null != oldRow ) {
                        filesTable.removeRow( oldRow ); // Remove old one
                    }

                    // If check-in action requested then check it in
                    if( checkIn || !isCheckedOut ) {
                        ff.checkIn();
                        // This element comes from the getVersions call made before the
                        // check-out-and-replace steps above. It is not read again after the
                        // check-in.
                        row.setValue( CommonConstants.ATT_ATTACHMENTS_FOLDER_VERSION, versions[0] );

                        // If keep checked-out option requested, then check-out the file folder again
                        if( keepCheckedOut ) {
                            ff.checkOutEx();
                        }
                    }
                } else {
                    // if no files were found in attachments table, then add
                    // new row and set the file properties
                    map.put( CommonConstants.ATT_ATTACHMENTS_CONTENT, new Integer( fileId ) );
                    map.put( CommonConstants.ATT_ATTACHMENTS_FILE_NAME, fileName );
                    map.put( CommonConstants.ATT_ATTACHMENTS_FILE_SIZE, lSize );
                    
                    // Add as FolderClass Id a numeric value read from option
                    // file-folder-subclass. If no option is provided, then
                    // let it create the file folder with default value.
                    String ffSubclass = SdkHelper.getObjectOptionValue( fileRelation, "file-folder-subclass" );
                    if( null != ffSubclass ) {
                        try {
                            // A numeric option is passed as an Integer class id, for example "12"
                            // becomes Integer 12. Any other text is passed through unchanged as a
                            // String.
                            Integer subclassId = Integer.valueOf( Integer.parseInt( ffSubclass ) );
                            map.put( CommonConstants.ATT_ATTACHMENTS_FOLDERCLASS, subclassId );
                        } catch( NumberFormatException ex ) {
                            map.put( CommonConstants.ATT_ATTACHMENTS_FOLDERCLASS, ffSubclass );
                        }
                    }
                    
                    newRow = attachments.createRow( map );
        			setRowProperties( context, fileRelation, newRow, null, ignoredFields );
        		}
        		
        		// Add file description if option is present and not empty
                IFileFolder fFolder = ( IFileFolder )newRow.getReferent();
                IRow ffRow = findFileInTable( fFolder.getTable( FileFolderConstants.TABLE_FILES ), 
                        FileFolderConstants.ATT_FILES_FILE_NAME, fileSelection );
                if( ffRow != null ) {
                    HashMap customFields = new HashMap();
                    String fileDescription = SdkHelper.getObjectAttributeValue( 
                            fileRelation, "file-description" );
                    // Only a non-empty description is added. Mapped relation attributes are still
                    // applied to the file row without it.
                    if( !StringHelper.isEmpty( fileDescription ) ) {
                        customFields.put( FileFolderConstants.ATT_FILES_FILE_DESCRIPTION, 
                                fileDescription );
                    }
                    setRowProperties( context, fileRelation, ffRow, customFields, ignoredFields );
                }
                
                // This also covers the add branch, where the new folder is checked out only when
                // keepCheckedOut is set.
                if( keepCheckedOut && !fFolder.isCheckedOut() ) {
                    fFolder.checkOutEx();
                }
        	}
        }
        
        // generate the full PLM API object
        PlmObject plmObject = PlmFactory.createObject( "document" );
        return getPlmObject( context, session, object, plmObject );
    }

    /**
     * Sets the attributes of the row.
     */
    private void setRowProperties( PlmContext context, PlmRelation relation, 
            IRow row, Map values, List ignoredFields ) 
    {
        // A map supplied by the caller is filled in place.
        if( null == values ) values = new HashMap();
        
        // Add relation attributes to row values
        Map attributes = relation.getAttributes();
        
        if( null != attributes ) {
            Iterator attribIter = attributes.keySet().iterator();
            while( attribIter.hasNext() ) {
                String attribName = String.valueOf( attribIter.next() );
                String strAttribute = context.getTargetAttribute( 
                        relation.getEntity().getName(), attribName );

                // Try to get attribute id as number
                try {
                    // An unmapped (null) or non-numeric target throws NumberFormatException and
                    // the attribute is skipped with a warning.
                    Integer targetAttribute = new Integer( strAttribute );
                    if( !ignoredFields.contains( targetAttribute ) ) {
                        values.put( targetAttribute, 
                                ( ( PlmAttribute )attributes.get( attribName ) ).getValue() );
                    }
                } catch( NumberFormatException e ) {
                    // If it is not possible to parse attribute id as number, then just skip it
                    LOGGER.warn( "Attribute '" + attribName 
                            + "' is not correctly mapped to an SDK attribute and will be ignored." );
                }
            }
        }
        
        if( values.size() > 0 ) {
            try {
                // An error while setting values is only logged, so the caller keeps processing the
                // file.
                setProperties( row, values );
            } catch( APIException e ) {
                LOGGER.error( "Error while trying to set PLM API attributes for the new file relation. Error is: "
                        + e.getMessage(), e );
            }
        }
    }

    /**
     * Creates Relations between documents, which can be used to assign
     * relations between documents.
     */
    PlmResponse assignDocumentRelations( PlmContext plmContext, PlmRequest request ) {
        PlmInternalResponse response = PlmImplHelper.createResponse( request, false );

        IAgileSession session = null;
        if (plmContext instanceof SdkConnectorContext) {
        	session = ((SdkConnectorContext)plmContext).getSdkSession();
        } else {
        	session = (IAgileSession)plmContext.getParameterValue( "SdkSessionMapKey" );
        }
        if( null == session ) {
            String msg = "Could not locate valid SDK session in context to execute 'Document.create'";
            return PlmImplHelper.createErrorResponse( response, msg );
        }
        
        PlmData data = request.getData();
        PlmData resultData = response.getData();
        
        // By default set this to true, unless the header parameter
        // "delete-rows" was provided with value false
        boolean deleteRows = true;
        // Only the exact header value "false" disables row deletion; any other value, or no value,
        // keeps it enabled.
        if( String.valueOf( false ).equals( request.getHeader().getParameterValue( "delete-rows" ) ) ) {
            deleteRows = false;
        }
        
        try {
            Collection objects = data.getObjects();
            if( null != objects ) {
                Iterator iter = objects.iterator();
                while( iter.hasNext() ) {
                    PlmObject documentType = ( PlmObject )iter.next();
                    documentType = assignDocumentRelations( plmContext, session, documentType, deleteRows );
                    resultData.addObject( documentType );
                }
            }
        } catch( APIException e ) {
            return SdkHelper.createErrorResponse( response, e );
        } catch( PlmException e ) {
            return PlmImplHelper.createErrorResponse( response, e );
        }
        
        return response;
    }

    /**
     * Helper method that executes the iterative operations of the
     * "assigndocument" action.
     */
    PlmObject assignDocumentRelations( PlmContext context, 
            IAgileSession session, PlmObject parentDocument,
            boolean deleteRows ) 
    throws PlmException,APIException 
    {
        if( parentDocument == null ) {
            LOGGER.error( "The Given relation has no parent Described" );
            throw new PlmException( "The parent Document is null for the given" );
        }
        
        // Obtain object attributes
        Map objAttributes = parentDocument.getAttributes();
        String entityName = parentDocument.getEntity().getName();
        IAgileObject agParentObject = SdkHelper.getObjectFromPlmObject( session, context, parentDocument );
        if( agParentObject == null ){
            String subclassName = SdkHelper.getDefaultSubclassName( context, entityName );
            Integer classId = SdkHelper.getSubClassId( session, subclassName );
            // The "subclass" option overrides the default only when it parses as an integer. A
            // missing or non-numeric option keeps the default class, and any failure is swallowed.
            try{
                String optionClassId = SdkHelper.getObjectOptionValue( parentDocument, "subclass" );
                classId = new Integer( optionClassId );
                subclassName = SdkHelper.getSubclassName( session, classId );
            } catch ( Exception ex ) {
                // Nothing specified. Use default class
            }
        
            Map fields = new HashMap();
            // Field values for the new object are mapped in "create" mode.
            extractTargetFieldValue( context, entityName, subclassName, objAttributes, fields, "create" );
            agParentObject = session.createObject( classId, fields );
        }
        
        IDataObject agParentDocument = ( IDataObject )agParentObject;
        if( agParentObject == null ) {
            throw new PlmException( "The Document not found in PLM server" );
        }
        
        // Assign relations between documents by scanning relations
        Collection relations = parentDocument.getRelations();
        relations = HandlerHelper.getRelationTypes( relations, "document-document-relation" );
        // parentDocument is rebuilt from the server before the relations below are assigned. The
        // returned object therefore does not list BOM rows created by this call.
        parentDocument = getPlmObject( context, session, agParentObject, parentDocument );
        
        if( null != relations ) {
            Iterator iter = relations.iterator();
            while( iter.hasNext() ) {
                PlmRelation relation = (PlmRelation) iter.next();
                assignDocumentRelation( context, session, agParentDocument, relation, deleteRows );
            }
        }
        
        // Previous relations are deleted only after every requested relation has been assigned,
        // and only when delete-rows was not disabled.
        if( deleteRows ) {
            // Remove old relations
            deletePreviousRelations( context, session, agParentDocument, relations, "CAX_BOM" );
        }
        return parentDocument;
    }

    /**
     * Assigns a Document to the Parent Document, creating the child document
     * first if needed.
     */
    void assignDocumentRelation( PlmContext context, IAgileSession session, 
            IDataObject agileObject, PlmRelation relationPar, boolean deleteRows )
    throws PlmException,APIException 
    {
        Map relationFieldMap = new HashMap();
        PlmRelation relation = relationPar;

        // Getting PLM Object From IData Object
        Map objAttributesLcl = relation.getAttributes();
        PlmObject plmChildObject = relation.getChild();

        // Varaibles For Multiple Use
        Map fieldLcl = new HashMap();
        // The parent must be an item, since the BOM and the change are read through IItem.
        IItem item = ( IItem )agileObject;
        ITable bomTable = null;
        // The common site is selected before the BOM table is read, so rows are taken from that
        // site's view.
        item.setManufacturingSite( ManufacturingSiteConstants.COMMON_SITE );
        // Use the redline BOM while a pending change is not yet released
        if( ( item.getChange() != null ) && !item.getChange().isFlagSet( ChangeConstants.FLAG_IS_RELEASED_CHANGE ) ) {
            bomTable = item.getTable( ItemConstants.TABLE_REDLINEBOM );
        } else {
            bomTable = item.getTable( ItemConstants.TABLE_BOM );
        }
        boolean isInBOM = false;
        IRow relationRow = null;
        IAgileObject agChildObject = null;
        PlmObject child = null;

        try {
            agChildObject = SdkHelper.getObjectFromPlmObject( session, context, plmChildObject );

            // The child is created when no match is found, and also when its number is the
            // "#AUTO_NUMBER" placeholder even if a lookup returned an object.
            if( agChildObject != null && !"#AUTO_NUMBER".equals( plmChildObject.getAttributeValue( "number" ) ) ) {
                child = plmChildObject;
            } else {
                child = create( context, session, plmChildObject );
            }

            // The child number defaults to the number of the found or created child. It is written
            // back into the relation so that the BOM scan and the row values below both use it.
            String childNumber = relation.getAttributeValue( "child-number" );
            if( StringHelper.isEmpty( childNumber ) ) {
                childNumber = child.getAttributeValue( "number" );
                relation.setAttributeValue( "child-number", childNumber );
            }
            // The child's own document relations are assigned first, depth-first, before the
            // parent's BOM row for this child is created or updated.
            assignDocumentRelations( context, session, child, deleteRows );
        } catch(PlmException e ) {
            LOGGER.error("The object creation for the ID : " + plmChildObject.getAttributeValue("number"), e);
            throw e;
        } catch(Exception e) {
            LOGGER.error("Error in creating child object " + e.getMessage(), e);
            throw new PlmException( "Error in creating child object " + e.getMessage() );
        }

        // The whole BOM is scanned. If several rows carry the same child number, the last one
        // becomes relationRow.
        if( bomTable != null && !bomTable.isEmpty() ) {
            String childDocuNumber = relation.getAttributeValue( "child-number" );
            Iterator structureIter = bomTable.iterator();

            while ((structureIter != null) && structureIter.hasNext()) {
                IRow element = (IRow) structureIter.next();

                String attribName = String.valueOf( "child-number" );
                String strAttribute = context.getTargetAttribute( 
                        "document-document-relation", attribName );
                 
                // The "child-number" mapping must be a numeric attribute id. A non-numeric or
                // missing mapping throws NumberFormatException here.
                if( element.getCell( new Integer( strAttribute ) ) != null ) {
                    String childNumber = ( String )element.getCell( new Integer( strAttribute ) ).getValue();
                    if( childNumber != null && childNumber.equals( childDocuNumber ) ) {
                        isInBOM = true;
                        relationRow = element;
                    }
                }
            }
        }

        if( null != objAttributesLcl ) {
            Iterator iterLcl = objAttributesLcl.keySet().iterator();
            while( iterLcl.hasNext() ) {
                Object key = iterLcl.next();
                PlmAttribute attribute = ( PlmAttribute )objAttributesLcl.get( key );

                // Search for mapping between attribute id's
                String attribName = String.valueOf( key );
                String strAttribute = context.getTargetAttribute( 
                        "document-document-relation", attribName );

                // Add key and target attribute to master map
                relationFieldMap.put( attribName, strAttribute );
                
                // Try to get attribute id as number
                String condition = "";
                // Numeric mappings are used as attribute ids; any other mapping is used as an
                // attribute name.
                Object targetAttribute;
                try {
                    targetAttribute = new Integer( strAttribute );
                } catch( NumberFormatException e ) {
                    // If it is not possible to parse attribute id as number, use the name as is
                    targetAttribute = strAttribute;
                }

                // The create condition applies to a new row and the update condition to an
                // existing row. With a read-only table the condition stays empty.
                if( !isInBOM && bomTable != null && !bomTable.isReadOnly() ) {
                    condition = context.getAttributeValueForSource( "document-document-relation", attribName, "create" );
                } else if (isInBOM && bomTable != null && !bomTable.isReadOnly() ){
                    condition = context.getAttributeValueForSource( "document-document-relation", attribName, "update" );
                }

                // On an existing row the item number is never rewritten. A value is written only
                // when its condition is empty, null or "true", and empty values are never written.
                if( null != targetAttribute && ( !isInBOM || !( targetAttribute.equals( ItemConstants.ATT_BOM_ITEM_NUMBER ) ) )
                        && ( ( condition == null ) || ( condition.length() == 0 ) || "true".equalsIgnoreCase( condition ) ) ) {
                    if( attribute.getValue() != null && attribute.getValue().length() > 0 ) {
                        fieldLcl.put( targetAttribute, attribute.getValue() );
                    }
                }
            }
        }

        // A new row is added when the child is not in the BOM, and the existing row is updated
        // when it is. A read-only table raises an error instead.
        if( !isInBOM && bomTable != null && !bomTable.isReadOnly() ) {
            relationRow = bomTable.createRow( fieldLcl );
        } else if( bomTable.isReadOnly() ) {
            throw new PlmException( "The BOM table is readonly may be other user has locked it" );
        } else if( isInBOM && bomTable != null && !bomTable.isReadOnly() ) {
            relationRow.setValues( fieldLcl );
        }
    }

    /**
     * Removes the relation with the Parent Document in SDK
     * 
     * @param context
     *            PlmContext --> PLM API Context
     * @param session
     *            IAgileSession --> Agile Session Reference
     * @param agileObject
     *            IDataObject --> Parent Object Reference
     * @param relationPar
     *            PlmRelation --> Relation between Parent and Child
     * @throws APIException
     * @throws PlmException
     */
    void removeRelation(  PlmContext context, IAgileSession session, IDataObject agileObject, PlmRelation relationPar )
    throws APIException, PlmException
    {
        PlmRelation relation = relationPar;

        // This always reads the released BOM, never the redline BOM, and every row that matches
        // the child number is removed.
        ITable bomTable = agileObject.getTable( ItemConstants.TABLE_BOM );
        if( bomTable != null && !bomTable.isEmpty() ) {
            String childDocuNumber = relation.getAttributeValue( "child-number" );
            Iterator documentStructure = bomTable.iterator();
            while( ( documentStructure != null ) && documentStructure.hasNext() ) {
                IRow element = ( IRow )documentStructure.next();
                String attribName = String.valueOf( "child-number" );
                String strAttribute = context.getTargetAttribute( "document-document-relation", attribName );
                if( element.getCell( new Integer( strAttribute ) ) != null ) {
                    String childNumber = ( String )element.getCell( new Integer( strAttribute ) ).getValue();
                    if( childNumber != null && childNumber.equals( childDocuNumber ) ) {
                        bomTable.remove( element );
                    }
                }
            }
        }
    }

    /**
     * Deletes a Document.
     */
    protected PlmObject delete( PlmContext context, IAgileSession session, 
            PlmObject object ) 
    throws APIException,PlmException
    {
        if( object == null ) {
            LOGGER.error( "The given object is null" );
            throw new PlmException( "The given object is null" );
        }
        PlmAttribute attribute = object.getAttribute( "number" );

        // The number is used only in the error message; the lookup uses the whole object.
        String docNr = attribute.getValue();
        IAgileObject agObject = SdkHelper.getObjectFromPlmObject( session, context, object );
        
        if( agObject == null ) {
            throw new PlmException( "The document for the given identity = " + docNr + " does not exist" );
        }
        
        IDataObject document = (IDataObject)agObject;
        document.delete();
        return object;
    }

    /**
     * Finds the document relations in the PLM Server.
     */
    Collection findDocumentRelations( PlmContext context, IAgileObject agileObject, PlmObject plmObject )
    throws APIException, PlmException 
    {
        // The session is taken from the context, so these finders need a context that carries one.
        IAgileSession session = SdkHelper.getSessionFromContext( context );
        ITable bomTable = ( ( IDataObject )agileObject ).getTable( ItemConstants.TABLE_BOM );
        // BOM rows are filtered to the documents class; attachment rows below are not filtered by
        // class.
        return getRelations4Type( context, plmObject, session, bomTable, 
                ItemConstants.CLASS_DOCUMENTS_CLASS, "document-document-relation" );
    }

    Collection findDocumentAttachmentRelations( PlmContext context, 
    		IAgileObject agileObject, PlmObject plmObject ) 
    throws APIException, PlmException 
    {
        IAgileSession session = SdkHelper.getSessionFromContext( context );
        ITable attachments = ( ( IDataObject )agileObject ).getTable( ItemConstants.TABLE_ATTACHMENTS );
        return getRelations4Type( context, plmObject, session, attachments, null, 
                "document-file-relation" );
    }

    PlmRelation findDocumentRelation( PlmContext context, 
    		IAgileObject agileObject, PlmRelation plmRelation )
    throws APIException, PlmException 
    {
        IAgileSession session = SdkHelper.getSessionFromContext( context );
        ITable relationsTable = ( ( IDataObject )agileObject ).getTable( ItemConstants.TABLE_BOM );
        return getRelation4Type( context, plmRelation, session, relationsTable, null,
                "document-document-relation" );
    }

    PlmRelation findDocumentAttachmentRelation( PlmContext context, 
    		IAgileObject agileObject, PlmRelation plmRelation )
    throws APIException, PlmException 
    {
        IAgileSession session = SdkHelper.getSessionFromContext( context );
        ITable relationsTable = ( ( IDataObject )agileObject ).getTable( ItemConstants.TABLE_ATTACHMENTS );
        return getRelation4Type( context, plmRelation, session, relationsTable, null,
                "document-file-relation" );
    }
}
