/*
 * Builds a metadata tree that describes the file folder class for a client. A root entry gets a
 * 'subclasses' child listing every subclass of the service's base class by name and id. Each
 * subclass entry has an 'autonumbers' child holding its autonumber sources. When the request
 * carries exactly one object that resolves to a file folder, a 'versions' child is added with one
 * entry per version. The tree is attached to the response even when an exception cuts the build
 * short, so a partial tree can come back alongside an error status.
 */
package com.jalvono.plmapi.connector.sdk.filefolder;

import com.jalvono.api.APIException;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IFileFolder;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkHandler;
import com.jalvono.plmapi.connector.sdk.service.FilefolderService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.trace.Logger;

public class FilefolderLoadMetaDataHandler extends SdkHandler
{
    private FilefolderService filefolderService;

    public FilefolderLoadMetaDataHandler()
    {
        super(FilefolderLoadMetaDataHandler.class);
        filefolderService = new FilefolderService(
                FilefolderLoadMetaDataHandler.class);
    }

    public PlmResponse call(PlmContext context, String operation, PlmRequest request)
    {
        return loadMetaData(context, request);
    }

    protected PlmResponse loadMetaData(PlmContext context, PlmRequest request)
    {
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);
        // The root and its subclasses child are created before the try block, so both are present
        // in the response whatever fails later.
        PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");

        PlmMetaDataEntry subclasses = PlmImplHelper
                .createMetaDataEntry("subclasses");
        PlmImplHelper.addChildMetaDataEntry(root, subclasses);
        IAgileSession session = getSession(context);
        try
        {
            // The base class is looked up through the admin instance, using the class id the
            // service supplies.
            IAgileClass sClass = session.getAdminInstance().getAgileClass(
                    this.filefolderService.getBaseClassId());
            IAgileClass[] agileClasses = sClass.getSubclasses();
            for (int i = 0; i < agileClasses.length; i++)
            {
                PlmMetaDataEntry subClassEntry = PlmImplHelper
                        .createMetaDataEntry(agileClasses[i].getName(),
                                agileClasses[i].getId());
                PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
                PlmMetaDataEntry autonumbers = PlmImplHelper
                        .createMetaDataEntry("autonumbers");
                PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
                // Autonumber failures are contained per subclass: an APIException here does not
                // stop the outer loop, which goes on with the next subclass.
                try
                {
                    IAutoNumber[] autoNumbers = agileClasses[i]
                            .getAutoNumberSources();

                    for (int j = 0; j < autoNumbers.length; j++)
                    {
                        PlmMetaDataEntry autoNumberEntry = PlmImplHelper
                                .createMetaDataEntry(autoNumbers[j].getName(),
                                        autoNumbers[j].getId());
                        PlmImplHelper.addChildMetaDataEntry(autonumbers,
                                autoNumberEntry);
                    }
                }
                catch (APIException ignored)
                {
                    // the autonumbers entry is left as far as it was filled
                }
            }
            PlmData data = request.getData();
            // Versions are listed only for exactly one object; missing data, a null collection, or
            // zero or several objects skip this part without any error.
            if ((null != data) && (null != data.getObjects())
                    && (data.getObjects().size() == 1))
            {
                PlmObject object = (PlmObject)data.getObjects().iterator().next();
                IFileFolder ffolder = (IFileFolder)this.filefolderService
                        .getObjectFromPlmObject(context, object);
                // When the object does not resolve, no versions entry is added at all, unlike the
                // subclasses entry, which is always present.
                if (null != ffolder)
                {
                    PlmMetaDataEntry versions = PlmImplHelper
                            .createMetaDataEntry("versions");
                    PlmImplHelper.addChildMetaDataEntry(root, versions);
                    Object[] ffVersions = ffolder.getVersions();
                    for (int i = 0; i < ffVersions.length; i++)
                    {
                        // Each version is turned into text with String.valueOf and used as both
                        // the name and the id; for example, a version value of 3 yields an entry
                        // named '3' with id '3'.
                        String version = String.valueOf(ffVersions[i]);
                        PlmMetaDataEntry versionEntry = PlmImplHelper
                                .createMetaDataEntry(version, version);
                        PlmImplHelper.addChildMetaDataEntry(versions,
                                versionEntry);
                    }
                }
            }
        }
        catch (APIException e)
        {
            // The error status is recorded with no object and no message, only the exception,
            // since the failure may come from class metadata rather than from the request object.
            Logger logger = getLogger();
            Class c = PlmException.class;
            PlmSdkStatusHelper.addErrorStatus(logger, response, null, null,
                    "PLMAPI", c.getName(), null, e);
        }
        catch (PlmException e)
        {
            Logger logger = getLogger();
            Class c = PlmException.class;
            PlmSdkStatusHelper.addErrorStatus(logger, response, null, null,
                    "PLMAPI", c.getName(), null, e);
        }
        // The tree is set after the try block, so whatever part of it was built is returned
        // together with any error status.
        response.setMetaData(root);
        return response;
    }
}
