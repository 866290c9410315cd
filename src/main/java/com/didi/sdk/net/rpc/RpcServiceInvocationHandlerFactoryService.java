/*
 * Process-wide registry mapping URI schemes to RPC invocation handlers found through Java's
 * ServiceLoader. The first getInstance call loads every RpcServiceInvocationHandlerFactory listed
 * under META-INF/services on the context's class loader, asks each factory for one handler, and
 * records that handler under every scheme it reports. Lookups then take the scheme from a URI and
 * return the registered handler or throw UnsupportedSchemeException.
 */
package com.didi.sdk.net.rpc;

import android.content.Context;
import android.net.Uri;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.net.UnsupportedSchemeException;
import com.didi.sdk.net.rpc.spi.RpcServiceInvocationHandlerFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

class RpcServiceInvocationHandlerFactoryService {

    private static final Logger sLogger = LoggerFactory.getLogger("TheOneNetRPC");

    /**
     * Created once; only the Context from the first getInstance call is used, and later contexts
     * are ignored.
     */
    private static RpcServiceInvocationHandlerFactoryService sInstance;

    private static final Map<String, RpcServiceInvocationHandler> sHandlers = Collections
            .synchronizedMap(new HashMap<String, RpcServiceInvocationHandler>());

    private final ServiceLoader<RpcServiceInvocationHandlerFactory> mLoader;

    public static synchronized RpcServiceInvocationHandlerFactoryService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RpcServiceInvocationHandlerFactoryService(context);
        }

        return sInstance;
    }

    private RpcServiceInvocationHandlerFactoryService(Context context) {
        final ClassLoader loader = context.getClassLoader();

        sLogger.debug("Loading service %s", RpcServiceInvocationHandlerFactory.class.getName());

        // The resource listing is only logged for diagnosis; if it fails, loading still continues
        // below.
        try {
            final ArrayList<URL> resources = Collections.list(loader
                    .getResources("META-INF/services/" + RpcServiceInvocationHandlerFactory.class.getName()));

            sLogger.debug(resources.toString());
        } catch (IOException e) {
            sLogger.error("Service %s not found", RpcServiceInvocationHandlerFactory.class.getName());
        }

        mLoader = ServiceLoader.load(RpcServiceInvocationHandlerFactory.class, loader);

        RpcServiceInvocationHandler delegate;

        // ServiceLoader instantiates factories lazily as this loop iterates. If two handlers
        // report the same scheme, the one registered later replaces the earlier one.
        for (RpcServiceInvocationHandlerFactory factory : mLoader) {
            delegate = factory.newRpcServiceInvocationHandler(context);

            final String[] schemes = delegate.getSupportedSchemes();

            // A handler reporting null schemes is still created but can never be looked up.
            if (schemes != null) {
                for (String scheme : schemes) {
                    sHandlers.put(scheme, delegate);
                }
            }
        }
    }

    public synchronized RpcServiceInvocationHandler getRpcServiceInvocationHandler(Uri uri)
            throws UnsupportedSchemeException {
        final String scheme = uri.getScheme();

        // A URI without a scheme yields a null scheme, which is rejected here unless some handler
        // listed null.
        if (!sHandlers.containsKey(scheme)) {
            throw new UnsupportedSchemeException(scheme);
        }

        return sHandlers.get(scheme);
    }

    public synchronized RpcServiceInvocationHandler getRpcServiceInvocationHandler(String uri)
            throws UnsupportedSchemeException {
        // Re-enters the synchronized Uri overload; this works because Java monitors are reentrant.
        return getRpcServiceInvocationHandler(Uri.parse(uri));
    }
}
