// Stand-in for the PLM server SDK (com.jalvono.api): a workflow.
package com.jalvono.api;

public interface IWorkflow {
    String getName() throws APIException;
}
