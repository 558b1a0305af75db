/*
 * Checks how status events set a response's status type and how several responses merge into one.
 * Two responses built from the same request get a note, then a warning and an error. The Merger
 * subclass exposes the callable base's mergeResponses so the test can merge them. The merged
 * response must take the worst type, pool all events, and carry over the objects and the header
 * parameters. A fatal event added by hand afterwards must then raise the merged status to F.
 */
package com.jalvono.plmapi.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmErrorStatus;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmFatalStatus;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.PlmStatus;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.ext.callable.AbstractPlmApiCallable;
import com.jalvono.plmapi.ext.handler.PlmApiHandlerManager;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PlmStatusTest {

    /** Merges responses the way the callables do. */
    private static class Merger extends AbstractPlmApiCallable {
        Merger() {
            super(Merger.class);
        }

        /**
         * Never called here; Merger exists only to reach mergeResponses, so no handler manager or
         * context is needed.
         */
        public PlmResponse call(PlmApiHandlerManager pm, PlmContext context, String operation, PlmRequest request) {
            return null;
        }

        /**
         * The varargs become a list in argument order, which is why the merged objects come out as
         * first, then second.
         */
        PlmResponse merge(PlmRequest request, PlmResponse... responses) {
            return mergeResponses(request, Arrays.asList(responses));
        }
    }

    @Test
    void mergedStatusTakesTheWorstTypeAndEventsReachResponseAndObject() throws Exception {
        PlmRequest request = PlmFactory.createRequest();
        request.getHeader().setOperationName("update");
        PlmObject first = PlmFactory.createObject("part");
        PlmObject second = PlmFactory.createObject("part");

        PlmInternalResponse noted = PlmImplHelper.createResponse(request);
        noted.getData().addObject(first);
        noted.getHeader().setParameter("job-id", "1");
        // A note leaves the status successful, while the warning below changes the type to W and
        // makes it neither success nor error.
        PlmStatusHelper.addNoteStatus(null, noted, first, "skipped", null, null, null, null);
        assertTrue(noted.getStatus().isSuccess());

        PlmInternalResponse failed = PlmImplHelper.createResponse(request);
        failed.getData().addObject(second);
        PlmStatusHelper.addWarnStatus(null, failed, null, "check", null, null, null, null);
        assertEquals("W", failed.getStatus().getType());
        assertFalse(failed.getStatus().isSuccess());
        assertFalse(failed.getStatus().isError());
        // Passing an object attaches the event to it as well as to the response's status.
        PlmErrorStatus error = PlmStatusHelper.addErrorStatus(null, failed, second, "update failed", "ctx", null, "12",
            new PlmException("locked"));
        // The event message is the given text and the exception's message joined by ": ", and the
        // event type is the exception's class name.
        assertEquals("update failed: locked", ((PlmStatusEventImpl) error).getMessage());
        assertEquals(PlmException.class.getName(), ((PlmStatusEventImpl) error).getType());
        assertTrue(((PlmChildImpl) second).getStatusEvents().contains(error));

        // Merging note + (warn, error) gives type E and three events in all; the job-id parameter
        // set only on the first response survives.
        PlmResponse merged = new Merger().merge(request, noted, failed);
        PlmStatus status = merged.getStatus();
        assertEquals("E", status.getType());
        assertTrue(status.isError());
        assertFalse(status.hasFatals());
        assertEquals(3, ((PlmStatusImpl) status).getEvents().size());
        assertEquals(Arrays.asList(first, second), merged.getData().getObjects());
        assertEquals("1", merged.getHeader().getParameterValue("job-id"));
        assertEquals("update", merged.getHeader().getOperationName());

        // With no response and no object, the fatal event is attached nowhere until status.add;
        // its message is the exception's own, with no prefix.
        PlmFatalStatus fatal = PlmStatusHelper.addFatalStatus(null, null, null, null, null, null, null,
            new IllegalStateException("not connected"));
        status.add(fatal);
        assertEquals("F", status.getType());
        assertTrue(status.hasFatals());
        assertEquals("not connected", ((PlmStatusEventImpl) fatal).getMessage());
    }}
