/*
 * Builds a metadata tree for a client and returns it on the response. The root gets a "subclasses"
 * branch listing the known subclasses of the class given by classId, each with its autonumber
 * sources, and a "lists" branch with the allowed values of the entity's selection attributes. When
 * the request carries exactly one object, that object narrows the list values, and it adds
 * "revisions" and "sites" branches if it supports them. A failure in the PLM API outside the
 * per-attribute loop ends the call with an error status and no metadata, while a failure for one
 * attribute is only logged.
 */
package com.jalvono.plmapi.connector.sdk.service;

import com.jalvono.api.APIException;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IManufacturingSite;
import com.jalvono.api.IManufacturingSiteSelectable;
import com.jalvono.api.IRevisioned;
import com.jalvono.api.ItemConstants;
import com.jalvono.plmapi.api.PlmAttributeDefinition;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmInternalResponse;
import com.jalvono.plmapi.connector.sdk.PlmSdkStatusHelper;
import com.jalvono.plmapi.ext.PlmContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Load metadata service for "item-load-meta-data" command 
 * 
 */
public class ItemLoadMetaDataService extends ItemService {

    /**
     * Init this service properties
     * 
     * @param stub The stub calling this extension
     */
    public ItemLoadMetaDataService(Class stub) {
        super(stub);
    }

    /**
     * Implements command "get" for Items: PlmResponse
     * item-load-meta-data(int classId, PlmData data)
     * 
     * @param context
     *            - Service context (attached user information, etc.)
     * @param request 
     *             Request to process
     * @param classId 
     *             subclassid we need to get the values from
     *              
     * @return Response has PLM_Items list object.
     */
    public PlmResponse loadMetaData(PlmContext context, PlmRequest request, Integer classId) {
        PlmInternalResponse response = PlmImplHelper.createResponse(request, false);

        PlmMetaDataEntry root = PlmImplHelper.createMetaDataEntry("root");

        PlmMetaDataEntry subclasses = PlmImplHelper.createMetaDataEntry("subclasses");

        PlmImplHelper.addChildMetaDataEntry(root, subclasses);
        String entityName =this.extractEntityNameFromRequest(request);
        IAgileSession session = getSession(context);

        PlmObject object= null;
        try {
            // Only the subclasses that getSubclasses returns for this class are walked, and
            // classId is passed to the admin lookup as given.
            IAgileClass sClass = session.getAdminInstance().getAgileClass(classId);
            IAgileClass[] agileClasses = sClass.getSubclasses();
            for (int i = 0; i < agileClasses.length; i++) {
                // Subclasses with no name, or not known for the request's entity, are left out, so
                // neither they nor their autonumbers appear in the tree.
                if (agileClasses[i].getName() != null && this.isKnownSubclassForEntity(context, entityName, agileClasses[i].getName())) {
                    PlmMetaDataEntry subClassEntry = PlmImplHelper.createMetaDataEntry(agileClasses[i].getName(), agileClasses[i].getId());
                    PlmImplHelper.addChildMetaDataEntry(subclasses, subClassEntry);
                    // Every kept subclass gets an "autonumbers" child, even when it has no
                    // autonumber sources.
                    PlmMetaDataEntry autonumbers = PlmImplHelper.createMetaDataEntry("autonumbers");
                    PlmImplHelper.addChildMetaDataEntry(subClassEntry, autonumbers);
                    IAutoNumber[] autoNumbers = agileClasses[i].getAutoNumberSources();
                    for (int j = 0; j < autoNumbers.length; j++) {
                        PlmMetaDataEntry autoNumberEntry = PlmImplHelper.createMetaDataEntry(autoNumbers[j].getName(), autoNumbers[j].getId());
                        PlmImplHelper.addChildMetaDataEntry(autonumbers, autoNumberEntry);
                    }
                }
            }
            IAgileObject agObject = null;
            PlmData data = request.getData();
            // since we can optionally insert an object to narrow down the
            // suboptions of list drop downs
            if (null != data && null != data.getObjects() && data.getObjects().size() == 1) {
                // Keeping the request object in this variable lets the error status below name it
                // if a later call fails.
                object = (PlmObject) data.getObjects().iterator().next();
                agObject=getObjectFromPlmObject(context, object);
            }
            

            PlmMetaDataEntry lists = PlmImplHelper.createMetaDataEntry("lists");
            // "lists" is attached before the entity lookup, so an unknown entity or one without
            // definitions still yields an empty "lists" branch.
            PlmImplHelper.addChildMetaDataEntry(root, lists);
            PlmEntity entity = PlmImplHelper.getDefinition().getEntity(entityName);
            if (null != entity) {
                Collection definitions = entity.getAttributeDefinitions();
                if (null != definitions) {
                    for (Iterator iter = definitions.iterator(); iter.hasNext();) {
                        PlmAttributeDefinition attrDef = (PlmAttributeDefinition) iter.next();
                        // Only single- and multiple-selection attributes have value lists, so all
                        // other attribute types are skipped.
                        if (("single-selection".equals(attrDef.getType())
                                || "multiple-selection".equals(attrDef.getType()))) {
                            // The context maps the attribute name to a target attribute id string.
                            // A null or non-numeric id makes the Integer parse throw
                            // NumberFormatException, which is caught and logged below for this
                            // attribute only.
                            String strAttribId = context.getTargetAttribute(entityName, attrDef.getName());
                            try {
                                Integer attribId = new Integer(strAttribId);
                                IAgileList list=null;
                                // With an object, the values come from that object's own cell, so
                                // the options fit its current state. Without one, the searchable
                                // values of the attribute on the item base class are used instead.
                                if (agObject != null) {
                                    list = ((IDataObject) agObject).getCell(attribId).getAttribute().getAvailableValues();
                                } else {
                                    list = session.getAdminInstance().getAgileClass(ItemConstants.CLASS_ITEM_BASE_CLASS).getAttribute(attribId).getSearchableValues();
                                }
                                if (null != list) {
                                    PlmMetaDataEntry listEntry = PlmImplHelper.createMetaDataEntry(attrDef.getName());
                                    PlmImplHelper.addChildMetaDataEntry(lists, listEntry);
                                    // Each child is cast to IAgileList and its value rendered with
                                    // String.valueOf, so a null value becomes the entry name
                                    // "null".
                                    Object[] values = list.getChildren();
                                    for (int i = 0; i < values.length; i++) {
                                        PlmMetaDataEntry listValueEntry = PlmImplHelper.createMetaDataEntry(String.valueOf((Object) ((IAgileList) values[i]).getValue()));
                                        PlmImplHelper.addChildMetaDataEntry(listEntry, listValueEntry);
                                    }
                                }
                            } catch (APIException ex) {
                                // An API error for one attribute is logged and the loop goes on,
                                // so the other lists are still built and the response keeps no
                                // error status for it.
                                this.getLogger().error(
                                        new StringBuffer("APIException while trying to load the possible values for attribute '").append(attrDef.getName()).append(
                                                "' mapped to SDK attribute '").append(strAttribId).append("'. Error is: ").append(ex.getMessage()).toString());
                            } catch (NumberFormatException ex) {
                                this.getLogger().error(
                                        new StringBuffer("Attribute '").append(attrDef.getName()).append("', defined as of type '").append(attrDef.getType()).append(
                                                "' is not properly mapped to an SDK attribute, could not load its possible values.").toString());
                            }
                        }
                    }
                }
            }
            if (null != agObject) {
                if (agObject instanceof IRevisioned) {
                    PlmMetaDataEntry revisions = PlmImplHelper.createMetaDataEntry("revisions");
                    PlmImplHelper.addChildMetaDataEntry(root, revisions);
                    IRevisioned revisioned = (IRevisioned) agObject;
                    // Each map key is the change behind a revision, or null, and each value is the
                    // revision label.
                    Map revisionMap = revisioned.getRevisions();
                    for (Iterator i = revisionMap.entrySet().iterator(); i.hasNext();) {
                        Map.Entry entry = (Map.Entry) i.next();
                        String revString = (String) entry.getValue();
                        String revChangeString = revString;
                        IChange change = (IChange) entry.getKey();
                        if (change != null) {
                            String changeNumber = change.getValue(ChangeConstants.ATT_COVER_PAGE_NUMBER).toString();
                            // When a change exists, the display name becomes the revision plus
                            // eight spaces plus the change number. For example, revision "B" from
                            // change "C100" gives "B        C100", while the entry's value stays
                            // "B".
                            revChangeString += "        ";
                            revChangeString += changeNumber;
                        }
                        PlmMetaDataEntry revisionEntry = PlmImplHelper.createMetaDataEntry(revChangeString, revString);
                        PlmImplHelper.addChildMetaDataEntry(revisions, revisionEntry);
                    }
                }
                if (agObject instanceof IManufacturingSiteSelectable) {
                    PlmMetaDataEntry sitesEntry = PlmImplHelper.createMetaDataEntry("sites");
                    PlmImplHelper.addChildMetaDataEntry(root, sitesEntry);
                    IManufacturingSiteSelectable mss = (IManufacturingSiteSelectable) agObject;
                    IManufacturingSite[] sites = mss.getManufacturingSites();
                    // A null sites array adds an empty "sites" branch. The loop also stops at the
                    // first null site, so any sites after it are not listed.
                    for (int i = 0; sites != null && i < sites.length; i++) {
                        if (sites[i] != null) {
                            PlmMetaDataEntry entry = PlmImplHelper.createMetaDataEntry(sites[i].getName());
                            PlmImplHelper.addChildMetaDataEntry(sitesEntry, entry);
                        } else {
                            break;
                        }
                    }
                }
            }

        } catch (APIException e) {
            // Returning here skips setMetaData, so no partial tree reaches the caller when an API
            // call fails.
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        } catch (PlmException e) {
            PlmSdkStatusHelper.addErrorStatus(getLogger(), response, object, null, null, e.getClass().getName(), null, e);
            return response;
        }

        // The tree is attached only when every branch was built without an uncaught exception.
        response.setMetaData(root);
        return response;
    }

}
