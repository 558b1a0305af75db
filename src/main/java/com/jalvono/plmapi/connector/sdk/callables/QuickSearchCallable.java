/*
 * Turns a quick-search request into a list of integer search-type codes and passes them to
 * QueryService.quickSearch, which builds the response. The entity names come from the header
 * parameter "search-type", or from the operation name's text before its first dot when that
 * parameter is absent. When exactly one value is given, a differing operation-name prefix replaces
 * it. Whenever the names change, the header parameter is rewritten to the names used. Names are
 * mapped through a static table, unknown ones are dropped and duplicate codes are merged; an empty
 * result gives an error response.
 */
package com.jalvono.plmapi.connector.sdk.callables;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmImplConstants;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.sdk.common.SdkCallable;
import com.jalvono.plmapi.connector.sdk.service.QueryService;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchCallable extends SdkCallable
{

    public QuickSearchCallable()
    {
        super(QuickSearchCallable.class);
    }

    private QueryService queryService = new QueryService(QuickSearchCallable.class);

    /**
     * Case-sensitive lookup from entity name to search code. document, cad-model and part all
     * share code 2, so asking for all three searches a single type.
     */
    private static Map<String, Integer> mSearchTypesMap = new HashMap<String, Integer>();
    static
    {
        mSearchTypesMap.put("document", new Integer(2));
        mSearchTypesMap.put("cad-model", new Integer(2));
        mSearchTypesMap.put("part", new Integer(2));
        mSearchTypesMap.put("change", new Integer(3));
        mSearchTypesMap.put("filefolder", new Integer(55));
    }

    @Override
    public PlmResponse call(PlmApiHandlerManager handlers, PlmContext context, String operationName, PlmRequest request)
    {
        String[] searchTypeTexts = request.getHeader().getParameterValues("search-type");
        if (null == searchTypeTexts || searchTypeTexts.length == 0)
        {
            // No search type given: take the entity from the operation name prefix
            String entitiesText = request.getHeader().getOperationName();
            // Without an operation name there is nothing to derive the entity from, so a response
            // with a fatal status is returned.
            if (entitiesText == null || entitiesText.length() <= 0)
            {
                return unknownEntityResponse(request);
            }

            if (entitiesText.indexOf('.') < 0)
            {
                return unknownEntityResponse(request);
            }
            // For example "part.search" yields "part"; only the first dot counts, so "a.b.c"
            // yields "a".
            String text = entitiesText.substring(0, entitiesText.indexOf('.'));
            searchTypeTexts = new String[]
            { text };
            // Writes the derived name back, so the request passed on to quickSearch carries the
            // search type it was resolved with.
            request.getHeader().setParameter("search-type", searchTypeTexts);
        }
        else if (searchTypeTexts.length == 1)
        {
            String entitiesText = request.getHeader().getOperationName();
            if (entitiesText == null || entitiesText.length() <= 0)
            {
                return unknownEntityResponse(request);
            }
            // With no dot in the operation name, the given value becomes its own first token, so
            // the check below never replaces it.
            String firstToken = entitiesText.indexOf('.') < 0 ? searchTypeTexts[0]
                    : entitiesText.substring(0, entitiesText.indexOf('.'));
            String entity = searchTypeTexts[0];
            // The operation-name prefix wins over a single given value unless the two match
            // ignoring case. For example, search-type "change" with operation "part.search"
            // becomes "part". With two or more values this branch is skipped and they are used as
            // given.
            if ((entity != null) && (!entity.equalsIgnoreCase(firstToken)))
            {
                searchTypeTexts = new String[]
                { firstToken };
                request.getHeader().setParameter("search-type", searchTypeTexts);
            }
        }
        List<Integer> stypes = new ArrayList<Integer>();
        for (int i = 0; i < searchTypeTexts.length; ++i)
        {
            Integer type = mSearchTypesMap.get(searchTypeTexts[i]);
            if (null != type)
            {
                // Keeps first-seen order and one entry per code: ["document","part","change"]
                // gives [2, 3].
                if (!stypes.contains(type))
                {
                    stypes.add(type);
                }
            }
        }
        // Reached when no given name is in the table, including when all are unknown.
        if (stypes.size() == 0)
        {
            return PlmImplHelper.createErrorResponse(request, "Entities unknown or empty");
        }
        int[] searchtypes = new int[stypes.size()];
        for (int i = 0; i < stypes.size(); ++i)
        {
            searchtypes[i] = stypes.get(i).intValue();
        }
        return queryService.quickSearch(context, request, searchtypes);
    }

    private PlmResponse unknownEntityResponse(PlmRequest request)
    {
        // Builds a response with one fatal status; the message names the constant through
        // Field.toString, which gives its modifiers, type and fully qualified name.
        PlmResponse reply = PlmImplHelper.createResponse(request);
        try
        {
            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append("Parameter ");
            final String text = PlmImplConstants.class.getDeclaredField("SEARCH_ENTITY_TYPE").toString();
            messageBuffer.append(text);
            messageBuffer.append(" was not set in the PlmRequest header nor found in the operation name."
                    + " QuickSearch cannot continue.");
            PlmStatusHelper.addFatalStatus(this.getLogger(), reply, null, messageBuffer.toString(),
                    null, PlmException.class.getName(), null, null);
        }
        catch (NoSuchFieldException e)
        {
            // Only reached if PlmImplConstants declares no field by that name; the exception is
            // then attached to the fatal status instead.
            String message = "Field PlmImplConstants.SEARCH_ENTITY_TYPE was not found.";
            PlmStatusHelper.addFatalStatus(this.getLogger(), reply, null, message, null, null, null, e);
        }

        return reply;
    }
}
