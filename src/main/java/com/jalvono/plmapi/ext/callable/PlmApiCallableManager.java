package com.jalvono.plmapi.ext.callable;

import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.ext.PlmContext;
import com.jalvono.share.util.StringArray;

/**
 * Performs the orchestration for managing registered
 * <code>PlmCallable</code> and <code>PlmHandler</code> implementations
 * based on the remote request.
 */
public interface PlmApiCallableManager {

    /**
     * Allows the registration of a class of callable implementation providers.
     * The package will be used to scan for specifically named classname files that
     * will be instantiated as callable methods.
     *
     * @param pkg the package to register.
     */
    void registerCallables(String pkg);

    /**
     * See description for <code>registerCallables(String)</code>.
     *
     * @param pkgs an array of package names to register as callables.
     */
    void registerCallables(StringArray pkgs);

    /**
     * Allows the registration of a class of handler operation providers.
     * The package will be used to scan for specifically named classname files that
     * will be instantiated as handler methods.
     *
     * @param pkg the package to register.
     */
    void registerHandlers(String pkg);

    /**
     * See description for <code>registerHandlers(String)</code>.
     *
     * @param pkgs an array of package names to register as handlers.
     */
    void registerHandlers(StringArray pkgs);

    /**
     * Locates the callable registered for the operation and invokes its
     * <code>PlmCallable.call()</code> operation, which returns a
     * <code>PlmResponse</code>.
     *
     * @param context the context to apply
     * @param operation the operation to perform in the context
     * @param request the request to perform when manipulating the operation
     * @return the reulting response from the operation call
     * @throws PlmException an error occurred executing the call
     */
    PlmResponse call (PlmContext context, String operation, PlmRequest request) throws PlmException;

}
