/*
 * Runs ECI calls that arrive as requests and picks a path from the header's request-type.
 * Synchronous calls answer at once. Asynchronous calls park their results in responseQueue under a
 * job id, and later polling requests collect them. Callback traffic passes through queues held by
 * the connector. The connector fields come from the latest context passed in, so later calls on
 * the same handler share them. Failures inside execute are caught and returned as responses
 * carrying an error or fatal status.
 */
package com.jalvono.plmapi.handler.eci;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.api.impl.PlmArrayObject;
import com.jalvono.plmapi.api.impl.PlmEciHelper;
import com.jalvono.plmapi.api.impl.PlmImplHelper;
import com.jalvono.plmapi.api.impl.PlmStatusHelper;
import com.jalvono.plmapi.connector.eci.EciConnector;
import com.jalvono.plmapi.connector.eci.EciConnectorContext;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.plmapi.handler.PlmObjectHandler;
import com.jalvono.share.callable.CallableResult;
import com.jalvono.share.callable.CallableResultListener;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.UUID;

import java.util.Collection;
import java.util.HashMap;

public class EciHandler implements PlmObjectHandler {
	private EciConnector connector = null;
	
	private EciConnectorContext connectorContext = null;
	
	/**
	 * Maps job ids to finished asynchronous results. Listener threads write to it and polling
	 * requests read and remove from it, so every access locks on the map itself.
	 */
	private HashMap responseQueue = new HashMap();
	
	private static final Logger LOGGER = Trace.getLogger(EciHandler[].class
			.getComponentType());

	public PlmResponse execute(final PlmContext context, final String action,
			final PlmRequest request) throws PlmException {

		try {
			// If the context is not an EciConnectorContext, the connector keeps whatever value an
			// earlier call left, which may be null; the callback branches test for null.
			if ((context != null) && (context instanceof EciConnectorContext)) {
				connectorContext = (EciConnectorContext) context;
				connector = connectorContext.getConnector();
				
			}

			PlmData data = request.getData();
			
			PlmData resultData = PlmImplHelper.createRequest().getData();
			
			final PlmHeader header = request.getHeader();
			 
			String tmpId = header.getParameterValue("job-id");
			
			boolean queued;
			// When the request id is already a key in the queue, a new UUID replaces the header's
			// job id, so this request's result is stored under a different key.
			synchronized (responseQueue) {
				queued = responseQueue.containsKey(request.getRequestId());
			}
			if (queued) {
				tmpId = UUID.getString();
				header.setParameter("job-id", tmpId);

			}
			final String jobID = tmpId;
			if (header != null) {
				String type = header.getParameterValue("request-type");
				if ("result-polling-request".equals(type)) {

					boolean ready;
					EciPar result = null;
					// The check and the remove happen under one lock, so each finished result is
					// delivered to only one poll. If no result is ready, the request's own data
					// goes back with a later-response marker and the same job id, so the client
					// polls again.
					synchronized (responseQueue) {
						ready = responseQueue.containsKey(jobID);
						if (ready) {
							result = (EciPar) responseQueue.remove(jobID);
						}
					}
					if (ready) {
						
						PlmObject arrayObject = PlmEciHelper.createObjectEci(result);
						
						resultData.addObject(arrayObject);
						return PlmImplHelper.createResponse(request, resultData);
					} else {

						header.setParameter("response-type",
								"result-polling-later-response");
						header.setParameter("job-id", jobID);

						return PlmImplHelper.createResponse(request, data);
					}
				}
				if (("result-callback-polling-request".equals(type))
						&& (connector != null)) {

					// Removes the next queued callback response from the connector and relabels it
					// for the client. When nothing is queued, control falls through to the data
					// handling below.
					EciConnector.FIFOList qToClient = connector.getCallBackQeueToClient();
					synchronized (qToClient) {
						if ((qToClient != null)
								&& (qToClient.hasElement())) {

							PlmResponse resp = (PlmResponse) qToClient
									.remove();

							resp.getHeader().setParameter("response-type",
									"result-callback-poll-result-response");

							return resp;
						}

					}

				}

				if (("result-callback-result-request".equals(type))
						&& (connector != null)) {

					// The client's callback result is stored under the job id before the waiting
					// thread is woken, so that thread finds it on waking. Removing the listener
					// entry makes sure it is signalled once. An empty EciPar acknowledges receipt.
					// With no listeners registered, control falls through.
					HashMap qToServer = connector.getCallBackQeueToServerMap();
					HashMap keyListener = connector.getCallBackQeueListener();

					if ((keyListener != null)
							&& !keyListener.isEmpty()) {

						String channelListener = (String) keyListener.remove(jobID);
		                qToServer.put(jobID, request);
		                
						// wake up the thread waiting for this job's callback result
						synchronized (channelListener) {
							channelListener.notifyAll();
						}
						
						PlmObject arrayObject = PlmEciHelper.createObjectEci(new EciPar());
						resultData.addObject(arrayObject);
						PlmResponse response = PlmImplHelper.createResponse(request, resultData);
						PlmHeader respHeader = response.getHeader();
						respHeader.setParameter("response-type",
								"result-status-success-response");
						return response;
						

					}

				}

				// Only the first object is checked, and it must be a PlmArrayObject that wraps an
				// EciPar. An empty collection or any other type returns an error status that names
				// the action.
				if (data != null) {
					Collection objects = data.getObjects();
					if (objects == null || objects.size() <= 0) {

						PlmResponse response = PlmImplHelper.createResponse(
								request, false);
						PlmStatusHelper
								.addErrorStatus(
										LOGGER,
										response,
										null,
										null,
										EciHandler.class.getName(),
										null,
										null,
										new Throwable(
												"The action Unknown Data Structure for the Action:"
														+ action));
						return response;
					}
					Object obj = objects.iterator().next();
					if (obj == null || !(obj instanceof PlmArrayObject)) {
						PlmResponse response = PlmImplHelper.createResponse(
								request, false);
						PlmStatusHelper
								.addErrorStatus(
										LOGGER,
										response,
										null,
										null,
										EciHandler.class.getName(),
										null,
										null,
										new Throwable(
												"The action Unknown Data Type: Expected EciPar for the Action:"
														+ action));
						return response;
					}

					// Starts the call with a listener and returns at once with a later-response
					// marker and the job id. When the call ends, the listener stores either the
					// result or an EciPar holding "Error" and the message under jobID, where a
					// polling request picks it up.
					if ("result-asynch-request".equals(type)) {

						EciPar eciParTmp = ((PlmArrayObject) (obj))
								.getEciPar();
												
						connector.execute(action, eciParTmp, new CallableResultListener() {
								public void finished(CallableResult result) {
									Object res = null;
									
									try {
										res = result.getResult();
										synchronized (responseQueue) {
											responseQueue.put(jobID, res);
										}
									}
									catch (InterruptedException exc) {
										exc.printStackTrace();
										EciParBuffer errorPar = new EciParBuffer();
										errorPar.add("Error");
										errorPar.add(exc.getMessage());
										synchronized (responseQueue) {
											responseQueue.put(jobID, new EciPar(errorPar));
										}
									}
									catch (Throwable exc) {
										exc.printStackTrace();
										EciParBuffer errorPar = new EciParBuffer();
										errorPar.add("Error");
										errorPar.add(exc.getMessage());
										synchronized (responseQueue) {
											responseQueue.put(jobID, new EciPar(errorPar));
										}
									}
								}
						});

						header.setParameter("response-type",
								"result-polling-later-response");
						header.setParameter("job-id", jobID);

					} else {

						// Runs the call on this thread and puts the converted result into
						// resultData. A CallException is turned into an error-status response.
						try {
							EciPar eciParTmp = ((PlmArrayObject) (obj))
									.getEciPar();

							EciPar result = connector.execute(action, eciParTmp);
							
							PlmObject arrayObject = PlmEciHelper.createObjectEci(result);
							
							resultData.addObject(arrayObject);
							header.setParameter("response-type",
									"result-polling-later-response");
							header.setParameter("job-id", jobID);
							
						} catch (CallException ce) {

							PlmResponse response = PlmImplHelper
									.createResponse(request, false);
							PlmStatusHelper.addErrorStatus(LOGGER, response,
									null, null, EciHandler.class.getName(),
									null, null, ce);
							return response;
						}
					}
				}
				

			}
			// Also reached when data is null or a callback branch did not return. resultData is
			// then empty unless the synchronous path filled it.
			return PlmImplHelper.createResponse(request, resultData); 
		} catch (Throwable e) {
			PlmResponse response = PlmImplHelper.createResponse(request, false);
			PlmStatusHelper.addFatalStatus(LOGGER, response, null, null,
					EciHandler.class.getName(), null, null, e);
			return response;
		}
	}

}
