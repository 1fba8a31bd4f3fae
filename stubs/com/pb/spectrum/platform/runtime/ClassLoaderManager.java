// Stand-in for the Spectrum platform runtime's ClassLoaderManager MBean: the runtime is not rebuilt here.
package com.pb.spectrum.platform.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Keeps the module that registered each MBean and the class loader of each module, taken to be the
 * registering thread's context class loader, as the host starts each module's context with it
 */
public class ClassLoaderManager implements ClassLoaderManagerMBean {

    private final Map<String, String> modules = new ConcurrentHashMap<>();
    private final Map<String, ClassLoader> classLoaders = new ConcurrentHashMap<>();

    @Override
    public void registerMBean(String objectName, String name) throws MalformedObjectNameException {
        modules.put(new ObjectName(objectName).getCanonicalName(), name);
        classLoaders.put(name, Thread.currentThread().getContextClassLoader());
    }

    @Override
    public ClassLoader getNamedClassLoaderForMBean(String objectName) {
        String name = modules.get(objectName);
        return name == null ? null : classLoaders.get(name);
    }
}
