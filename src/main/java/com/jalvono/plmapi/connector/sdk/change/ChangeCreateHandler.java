package com.jalvono.plmapi.connector.sdk.change;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.ITable;
import com.jalvono.api.IWorkflow;
import com.jalvono.plmapi.api.PlmAttribute;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.ChangeService;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The class which implements the handler that creates ECO change objects.
 */
public class ChangeCreateHandler extends SdkHandler {

	private ChangeService changeService = null;

	/**
	 *  Default constructor.
	 *
	 */
	public ChangeCreateHandler() {
		super( ChangeCreateHandler.class );
		changeService = new ChangeService( ChangeCreateHandler.class );
	}

	/* (non-Javadoc)
	 * @see com.jalvono.plmapi.connector.sdk.common.SdkHandler#getRCSId()
	 */
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: ChangeCreateHandler.java,v 34.9 2007/07/05 19:27:11 builder1 Exp $";
	}

	/**
	 * Creates the change object. The object type to create should
	 * be provided in the options of the PlmObject.
	 *
	 * @param context - PlmContext object
     * @param session - IAgileSession object
     * @param object - PlmObject object
     * @return PlmObject object
     *
     * @throws APIException
     * @throws PlmException
	 */
	private PlmObject createChange(PlmContext context, IAgileSession session, PlmObject object) throws APIException, PlmException {
		// ECO is the default. A subclass option that is missing or not a valid integer falls back
		// to it silently, because every exception is swallowed.
		Integer classId = ChangeConstants.CLASS_ECO; // default change type to use
		try {
			if (null != object.getOption( "subclass" )) {
				classId = new Integer( object.getOptionValue( "subclass" ) );
			}
		} catch ( Exception ex ) {
			// if there was an exception the default subclass will be used
		}

		return createChange(context, session, object, classId);
	}

	/**
	 * Create the change object based on the object type and attribute
	 * values supplied.
	 *
	 * @param context - PlmContext object
     * @param session - IAgileSession object
     * @param object - PlmObject object
     * @param classId - Integer class id
     * @return PlmObject object
     *
     * @throws PlmException
	 * @throws APIException
	 */
	protected PlmObject createChange(PlmContext context, IAgileSession session, PlmObject object, Integer classId) throws APIException, PlmException {

		IAdmin admin = session.getAdminInstance();
		// create the change object after getting the agile class;
		IAgileClass changeClass = admin.getAgileClass( classId );
		IAutoNumber[] autoNumbersPart = changeClass.getAutoNumberSources();
		// The class must have at least one auto-number source, and the first is always used. An
		// empty array throws an unchecked exception that createECO does not catch.
		IChange change = (IChange) session.createObject( changeClass, autoNumbersPart[0] );
		// iterate through the attributes, copying over the values to the dataobject
		Map objAttributes = object.getAttributes();
		if ( null != objAttributes ) {
			for ( Iterator iter = objAttributes.keySet().iterator(); iter.hasNext(); ) {
				Object key = iter.next();
				PlmAttribute attribute = (PlmAttribute) objAttributes.get( key );
				String attribName = String.valueOf( key );
				String attrValue = attribute.getValue();
				// if we're attempting to set the number and
				// the value passed is an auto number to be assigned,
				// don't try to set the number here and let the API handle it
				if ( "number".equalsIgnoreCase( attribName ) == true && "#AUTO_NUMBER".equalsIgnoreCase( attrValue ) == true ) {
					continue;
				}

				// The request attribute name is mapped through the target attribute mapping for
				// this entity and change subclass.
				String strAttribute = getTargetAttribute(context, object.getEntity().getName(), change.getAgileClass().getName(), attribName);
				Object targetAttribute = null;
				try {
					// A numeric mapping is used as an attribute id, for example "12" becomes
					// Integer 12; anything else is used as an attribute name. A null mapping also
					// throws NumberFormatException here, which leaves targetAttribute null so the
					// attribute is skipped.
					targetAttribute = new Integer(strAttribute);
				} catch (NumberFormatException e) {
					// do nothing if attribName is not an Integer
					targetAttribute = strAttribute;
				}
				if (null != targetAttribute) {
					change.setValue( targetAttribute, attribute.getValue() );
				}
			}
		}
		// if the workflow for the change object setup then assign it.
		IWorkflow wf = change.getWorkflow();
		if ( wf != null ) {
			change.setWorkflow( wf );
		}

		object.setAttributeValue( "number", change.getName() ); // the request's relations name the new change
		// add the related items
		ITable affectedItems = change.getTable( ChangeConstants.TABLE_AFFECTEDITEMS );
		changeService.updateAffectedRow( context, affectedItems, object.getRelations(), true );

		// get the native plm object that will get returned and convert the dataobject to it
		PlmObject plmChange = PlmFactory.createObject( changeService.getEntityForSubclass(context, change.getAgileClass().getName()) );
		plmChange = changeService.getPlmObject(context, change, plmChange);

		return plmChange;
	}

	/**
	 * Method to create a ECO change object from the supplied information in the request.
	 * The change object will be create with the optionally supplied attributes defined
	 * through the tag &lt;attribute-name&gt;/&lt;value&gt; and the values for the
	 * automatically assigned attributes (e.g. "number") will be obtained from
	 * the newly created object itself.
	 *
	 * @param context - PlmContext object
     * @param request - PlmRequest object
     * @return PlmResponse object
	 */
	protected PlmResponse createECO(PlmContext context, PlmRequest request) {
		PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
		PlmObject object = null;
		try {
			IAgileSession session = getSession(context);

			// get the data set from the request; the corresponding data set
			// will be added to the response
			PlmData data = request.getData();
			PlmData resultData = response.getData();
			Collection objects = data.getObjects();
			// A null or empty object list adds an error status and creates nothing.
			if ( null != objects  &&  objects.size() != 0 ) {
				for ( Iterator iter = objects.iterator(); iter.hasNext(); ) {
					object = (PlmObject) iter.next();
					// Changes are created one at a time. A failure stops the loop, while changes
					// created before it stay created and remain in the response data.
					PlmObject plmChange = createChange(context, session, object);
					resultData.addObject( plmChange );
				}
			} else {
				PlmSdkStatusHelper.addErrorStatus( getLogger(), response, null, null, "PLMAPI", PlmException.class.getName(), null,
						new PlmException( "No objects were found in the request to create change objects from." ) );
			}
		} catch ( PlmException ex ) {
			// object still refers to the request object that failed, so the status points at it.
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, null, null, ex.getClass().getName(), null, ex );
		} catch ( APIException ex ) {
			PlmSdkStatusHelper.addErrorStatus( getLogger(), response, object, null, null, ex.getClass().getName(), null, ex );
		}

		return response;
	}

	public PlmResponse call(PlmContext context, final String operation, PlmRequest aPLMReq) {
		// The operation name is ignored; every call creates changes.
		PlmResponse response = createECO(context, aPLMReq);
		return response;
	}
}
