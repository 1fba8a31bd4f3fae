// Stand-in for the Spectrum platform runtime's ClassLoaderManager MBean interface: the runtime is not rebuilt here.
package com.pb.spectrum.platform.runtime;

import javax.management.MalformedObjectNameException;

/**
 * Management interface of the ClassLoaderManager stand-in
 */
public interface ClassLoaderManagerMBean {

    void registerMBean(String objectName, String name) throws MalformedObjectNameException;

    ClassLoader getNamedClassLoaderForMBean(String objectName);
}
