package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.admin.license.BF;
import com.jalvono.api.APIException;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IImportManager;
import com.jalvono.api.INode;
import com.jalvono.api.IProperty;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.IUser;
import com.jalvono.api.NodeConstants;
import com.jalvono.api.PropertyConstants;
import com.jalvono.api.UserConstants;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.PlmConnector;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.SdkConnector;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;
import com.jalvono.plmapi.mapping.Mapping;
import com.jalvono.plmapi.mapping.MappingFactory;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.webfs.client.ContentService;
import com.jalvono.webfs.client.IFSLocator;
import com.jalvono.webfs.components.common.RepositoryException;
import com.jalvono.webfs.components.security.client.UserPasswordToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class provides a method to validate the data of a request against
 * Agile. The request data is mapped to an aXML stream, which is then passed
 * on to the SDK import validation.
 * <br>
 * The following header parameters can be specified by the client:
 * <ul>
 * 	<li>import-operations :<br> (optional) The csv list of operations that the import
 * 		validation should check. If not specified, <b>items</b>, <b>items.bom</b> and
 * 		<b>items.relationships</b> are assumed.</li>
 * 	<li>import-options :<br> (optional) The csv list of options that should be passed
 * 		down to the import logic.</li>
 * </ul>
 * By default, the aXML stream is discarded, but it can be stored instead by
 * specifying the following header parameter:
 * <pre>
 * 	&lt;parameter name="save-axml">true&lt;/parameter>
 * </pre>
 * The connector will then attempt to store the stream on the user's preferred file
 * server, and returns the file id to the client in the response header parameter
 * <b>axml-file-id</b>. If this fails, the aXML file is written to the JVM temp files
 * dir, and a warning with the reason of the failure is added to the response.
 * <br>
 * The fatal, error, warning and note entries of the validation result are returned
 * to the client as status of the same severity.
 */
public class ValidateCallable extends SdkCallable
{
	private static final String XPATH_ELEMENT_ERROR = "//error";
	private static final String XPATH_ELEMENT_FATAL = "//fatal";
	private static final String XPATH_ELEMENT_NOTE = "//note";
	private static final String XPATH_ELEMENT_WARNING = "//warning";
	private static final String ATTRIBUTE_CONTEXT = "context";
	private static final String ATTRIBUTE_LINE = "line";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String AXML_FILE_NAME = "PLMAPI_converted.aXML";

	/**
	 * The default import operations if none specified.
	 */
	private static final String[] DEFAULT_OPERATIONS =
		{
			"items",
			"items.bom",
			"items.relationships"
		};

	/**
	 * Create a new instance of ValidateCallable
	 */
	public ValidateCallable()
	{
		super(ValidateCallable.class);
	}


	/**
	 * Return the RCS identification string for this class.
	 * @return The $Id$ string.
	 */
	public String getRCSId()
	{
		return getClassRCSId();
	}

	/**
	 * Return the RCS identification string for this class.
	 * @return The $Id$ string.
	 */
	public static String getClassRCSId()
	{
		return "$Id: ValidateCallable.java,v 34.16 2007/09/19 13:30:43 devuser Exp $";
	}


	/**
	 * Execute the the validation operation for any client requests. The implementation
	 * will take the data in the request, map it to an aXML stream and push it through
	 * the SDK import validation. The validation result is added to the response as status.
	 * <br>
	 * Additionally, the connector can be left to persist the aXML stream that is generated
	 * for the object that is sought to be imported. This stream is normally discarded, but
	 * can be stored for further examination, or can be further imported should the client
	 * so decide.
	 * <br>
	 * @param manager The PLM API handler manager.
	 * @param context The context for the ongoing call.
	 * @param operation The operation that was sought to be executed. This operation is
	 * 			the same as specified in the server descriptor for this callable, and can
	 * 			be used to vary behavior, but in most cases it can be ignored. This is
	 * 			typically used when one callable supports multiple operations. For example,
	 * 			a callable implementing the Part interface might be able to provide
	 * 			the get, query and create operations.
	 * @param request The client request.
	 * @return A PLMAPI response object.
	 */
	public PlmResponse call(PlmApiHandlerManager manager,
			PlmContext context,
			String operation,
			PlmRequest request)
	{
		IAgileSession session = getSession(context);

		PlmInternalResponse response = PlmImplHelper.createResponse(request, true);

		try
		{
			// ------------------------------------------------------------------------------
			// Build the parameters for the import operation.
			//
			Vector<String> optionsList = null;
			// When the import-options header is absent, optionsList stays null and null is passed
			// as the options argument to validateData.
			String[] options = PlmImplHelper.convertToArray(request.getHeader().getParameterValue("import-options"));
			if (options != null)
			{
				optionsList = new Vector<String>(options.length);
				for (String option : options)
				{
					optionsList.add(option);
				}
			}

			String[] operations = PlmImplHelper.convertToArray(request.getHeader().getParameterValue("import-operations"));
			// When no import-operations header is given, this refers to the shared static
			// DEFAULT_OPERATIONS array itself, so nothing downstream may modify it.
			if (null == operations)
			{
				operations = ValidateCallable.DEFAULT_OPERATIONS;
			}

			// ------------------------------------------------------------------------------
			// Check if there is a mapping config to be used.
			XmlDocument config = null;
			PlmConnector connector = context.getConnector();
			// Only an SdkConnector supplies a mapping config. For any other connector, null is
			// handed to the mapping factory.
			if (connector instanceof SdkConnector)
			{
				config = ((SdkConnector)connector).getMappingConfig();
			}
			// ------------------------------------------------------------------------------
			// Create a stream for the aXML, and a ZIP for this stream.
			//
			Mapping mapper = MappingFactory.getInstance("plmapi_xml_2.0",
					"axml_2007_03",
					config);

			XmlDocument xmlDocument = mapper.map(request);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(os);
			// The aXML is sent as a ZIP holding a single "agile.xml" entry. Validation and both
			// save paths receive the ZIP bytes, not the raw XML.
			ZipEntry entry = new ZipEntry("agile.xml");
			zos.putNextEntry(entry);

			xmlDocument.toFile(zos);

			zos.closeEntry();

			// ByteArrayOutputStream.close() has no effect, so closing it before zos loses nothing.
			// zos.close() writes the ZIP central directory, so os.toByteArray() is only read after
			// this point.
			os.close();
			zos.close();

			String saveAXML = request.getHeader().getParameterValue("save-axml");
			// Saving is enabled only by the exact value "true". Values such as "TRUE" or "yes"
			// leave the aXML unsaved.
			if (String.valueOf(true).equals(saveAXML))
			{
				InputStream is = new ByteArrayInputStream(os.toByteArray());
				try
				{
					String fileId = this.saveAXMLToDFM(session, is);

					// A file id of "0" means the file server discarded the stream. It produces a
					// warning but is still returned in axml-file-id.
					if ("0".equals(fileId))
					{
						PlmStatusHelper.addWarnStatus(getLogger(),
								response,
								null, null,
								"Functionality not yet implemented to save the aXML stream",
								null, null,
								new Throwable());
					}
					response.getHeader().setParameter("axml-file-id", fileId);
				}
				catch (Exception ex)
				{
					// Any failure on the file server path, including unchecked ones such as a
					// missing "agile" bundle, falls back to the local temp dir. That failure is
					// reported only as a warning.
					String msg = "Error while trying to save the aXML stream to the file server, "
						+ "will attempt to save to a local temp folder.";
					PlmStatusHelper.addWarnStatus(getLogger(),
							response,
							null, msg,
							null,
							null, null,
							ex);
					try
					{
						String tempdir = System.getProperty("java.io.tmpdir", "");
						// The fixed file name means each save in the temp dir replaces the
						// previous one.
						this.saveAXMLToLocalDir(tempdir, ValidateCallable.AXML_FILE_NAME, is);
						msg = new StringBuffer()
							.append("aXML file saved as '")
							.append(ValidateCallable.AXML_FILE_NAME)
							.append("' in folder '")
							.append(tempdir).append("'").toString();
						PlmStatusHelper.addNoteStatus(getLogger(),
								response,
								null, msg,
								"Save aXML file",
								"Standard", "0",
								null);
					}
					catch (Exception e)
					{
						// When both saves fail, an error status is added, but validation below
						// still runs.
						msg = "Error while trying to save the aXML stream to a local temp folder.";
						PlmStatusHelper.addErrorStatus(getLogger(),
								response,
								null, msg,
								null,
								null, null,
								e);
					}
				}
			}

			// Validation runs whatever the outcome of the optional save.
			IImportManager importManager = (IImportManager)session.getManager(IImportManager.class);
			byte[] result = importManager.validateData(os.toByteArray(),
					"aXML",
					null,
					null,
					operations,
					optionsList);
			this.analyzeValidationResult(response, result);
		}
		catch (IOException e)
		{
			// Both save paths catch their own exceptions, so an IOException here comes from
			// building the ZIP.
			String msg = new StringBuffer()
				.append("IOException while trying to compress the axml stream. Error is: ")
				.append(e.getMessage()).toString();
			PlmStatusHelper.addErrorStatus(getLogger(),
					response,
					null, null,
					msg,
					null, null,
					e);
		}
		catch (PlmException e)
		{
			PlmStatusHelper.addErrorStatus(getLogger(),
					response,
					null, null,
					null,
					null, null,
					e);
		}
		catch (APIException e)
		{
			PlmSdkStatusHelper.addErrorStatus(getLogger(),
					response,
					null, null,
					null,
					null, null,
					e);
		}

		// Checked failures are reported only as status entries; the response is returned in every
		// such case.
		return response;
	}


	/**
	 * Analyze the import validation results that were returned by the
	 * Agile server. It processes each fatal, error, warning and note
	 * element that *might* be present in the XML data that was returned
	 * by the server.
	 * <br>
	 * @param response The response to which status should be added.
	 * @param result The validation result as XML data.
	 */
	private void analyzeValidationResult(PlmInternalResponse response, byte[] result)
	{
		try
		{
			// The descendant XPaths match result elements at any depth. Statuses are added grouped
			// by severity (fatal, error, warning, note), not in document order.
			XmlDocument xmlDocument = new XmlDocument(new ByteArrayInputStream(result));
			List elements = xmlDocument.getElements(ValidateCallable.XPATH_ELEMENT_FATAL);
			Iterator<XmlElement> fatalIterator = elements.iterator();
			while (fatalIterator.hasNext())
			{
				XmlElement e = fatalIterator.next();
				String context = e.getAttributeValue(ValidateCallable.ATTRIBUTE_CONTEXT);
				String lineNumber = e.getAttributeValue(ValidateCallable.ATTRIBUTE_LINE);
				String type = e.getAttributeValue(ValidateCallable.ATTRIBUTE_TYPE);
				String message = e.getText();

				PlmStatusHelper.addFatalStatus(getLogger(),
						response,
						null, message,
						context,
						type, lineNumber,
						null);
			}

			elements = xmlDocument.getElements(ValidateCallable.XPATH_ELEMENT_ERROR);
			Iterator<XmlElement> errorIterator = elements.iterator();
			while (errorIterator.hasNext())
			{
				XmlElement e = errorIterator.next();
				String context = e.getAttributeValue(ValidateCallable.ATTRIBUTE_CONTEXT);
				String lineNumber = e.getAttributeValue(ValidateCallable.ATTRIBUTE_LINE);
				String type = e.getAttributeValue(ValidateCallable.ATTRIBUTE_TYPE);
				String message = e.getText();

				PlmStatusHelper.addErrorStatus(getLogger(),
						response,
						null, message,
						context,
						type, lineNumber,
						null);
			}

			elements = xmlDocument.getElements(ValidateCallable.XPATH_ELEMENT_WARNING);
			Iterator<XmlElement> warningIterator = elements.iterator();
			while (warningIterator.hasNext())
			{
				XmlElement e = warningIterator.next();
				String context = e.getAttributeValue(ValidateCallable.ATTRIBUTE_CONTEXT);
				String lineNumber = e.getAttributeValue(ValidateCallable.ATTRIBUTE_LINE);
				String type = e.getAttributeValue(ValidateCallable.ATTRIBUTE_TYPE);
				String message = e.getText();

				PlmStatusHelper.addWarnStatus(getLogger(),
						response,
						null, message,
						context,
						type, lineNumber,
						null);
			}

			elements = xmlDocument.getElements(ValidateCallable.XPATH_ELEMENT_NOTE);
			Iterator<XmlElement> noteIterator = elements.iterator();
			while (noteIterator.hasNext())
			{
				XmlElement e = noteIterator.next();
				String context = e.getAttributeValue(ValidateCallable.ATTRIBUTE_CONTEXT);
				String lineNumber = e.getAttributeValue(ValidateCallable.ATTRIBUTE_LINE);
				String type = e.getAttributeValue(ValidateCallable.ATTRIBUTE_TYPE);
				String message = e.getText();

				PlmStatusHelper.addNoteStatus(getLogger(),
						response,
						null, message,
						context,
						type, lineNumber,
						null);
			}
		}
		catch (Exception e)
		{
			// The raw result is decoded with the platform default charset so it can be echoed in
			// the error message.
			String validateResult = new String(result);
			PlmStatusHelper.addErrorStatus(getLogger(),
					response,
					null, null,
					new StringBuffer()
					.append("Error while attempting to analyze the validation results. "
							+ "The original result was: ").append(validateResult).toString(),
							null, null,
							e);
			getLogger().debug(e);
		}
	}


	/**
	 * Store the aXML stream given by the input stream to the preferred file
	 * server of the current user.
	 * <br>
	 * @param session The current session.
	 * @param is The stream of aXML data to be stored.
	 * @return The id of the stored file. If this has a zero value, then the save
	 * 			operation was a no-op that simply discarded the stream.
	 * @throws APIException If there was an error while storing the stream to
	 * 			the file server.
	 * @throws RepositoryException If there was an error while storing the stream to
	 * 			the file server.
	 */
	protected String saveAXMLToDFM(IAgileSession session,
			InputStream is)
	throws APIException, RepositoryException
	{
		//
		// Get the folder content service, then store the content.
		//
		String url = getPreferredFSUrl(session);

		// getBundle and getString throw unchecked exceptions when the bundle or a key is missing.
		// The caller's catch of Exception turns these into the local-dir fallback.
		PropertyResourceBundle bundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle("agile");
		String username = bundle.getString("ifs.user.name");
		String pwd = BF.decrypt(bundle.getString("ifs.user.pwd"));

	    // url is null when getPreferredFSUrl finds no preferred server.
	    ContentService service = IFSLocator.getConnection(url, new UserPasswordToken(username, pwd));
		String fileId = service.checkIn("", "PLMAPI_converted.aXML", is);

		return fileId;
	}


	/**
	 * Save the aXML stream to the given local directory, replacing any existing
	 * file with the same name.
	 * <br>
	 * @param dir The dir to which the file should be saved.
	 * @param fileName The file name that was given to the stream.
	 * @param is The input stream from which the XML data must be copied to disk.
	 * @throws IOException If there were problems saving the file.
	 */
	protected void saveAXMLToLocalDir(String dir,
			String fileName,
			InputStream is)
	throws IOException
	{
		// The caller owns the input stream; it is read to the end here but not closed.
		File file = new File(dir, fileName);
		if (file.exists())
		{
			file.delete();
		}
		OutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int bytes;
		// read() returns -1 only at end of stream, so the >= 0 test also accepts a zero-length
		// read and keeps looping.
		while ((bytes = is.read(buffer)) >= 0)
		{
			os.write(buffer, 0, bytes);
		}
		os.close();
	}


	/**
	 * Get the url for the user's preferred file server. It will return the
	 * preferred file server as set in the current user's preference.
	 * <br>
	 * @param session The current session.
	 * @return Preferred file server url, or null if it could not be found.
	 * @throws APIException If there are problems executing the operations in
	 * 			the Agile session.
	 */
	private String getPreferredFSUrl(IAgileSession session) throws APIException
	{
		IUser user = session.getCurrentUser();
		ITable table = user.getTable(UserConstants.TABLE_PREFERENCES);
		// Only the first row of the preferences table is read. An empty table makes next() throw
		// NoSuchElementException.
		IRow row = (IRow)table.iterator().next();
		String ifsURL = null;
		Object prefIFS = row.getValue(UserConstants.ATT_PREFERENCES_PREFERRED_FILE_SERVER);
		// Each step may find nothing (no preference, no server location node, no matching child,
		// no locator property); any gap leaves the url null.
		if (prefIFS != null) {
		    //get the file server node location

			String preferredIFS = prefIFS.toString();
			IAdmin admin = session.getAdminInstance();
			INode serverLocation = admin.getNode(NodeConstants.NODE_SERVER_LOCATION);

			if(serverLocation != null){
			     // The child node is looked up by the string form of the preference value.
			     INode ifs = (INode)serverLocation.getChildNode(preferredIFS);
			    if(ifs != null){
			        IProperty ifsURLProperty = ifs.getProperty(PropertyConstants.PROP_FILE_SERVER_INTERNAL_LOCATOR);
			        if(ifsURLProperty != null){
			            ifsURL = (String)ifsURLProperty.getValue();
			        }
			    }
			}
		}

		return ifsURL;
	}
}
