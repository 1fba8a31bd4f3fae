/*
 * Forwards calls on a Java interface to an MBean through a dynamic proxy, and copies arguments,
 * results and thrown errors across class loaders. newInstance builds the proxy with the
 * interface's class loader. Each invoke asks the ClassLoaderManager MBean for the loader tied to
 * the target MBean's canonical name and serialises the arguments into that loader. It then calls
 * the MBean by method name and parameter type names. Last, it serialises the result or the target
 * exception back into the interface's loader.
 */
package com.pb.spectrum.platform.server.common.jmx;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * 
 * JMXBeanProxy that does the classpath aware serialization.
 */
public class JMXBeanProxy implements InvocationHandler {
	private static final String CLASS_LOADER_MANAGER = "com.pb.spectrum.platform.runtime:manager=ClassLoaderManager";
	private static final String METHOD_NAME = "getNamedClassLoaderForMBean";
	private static final String METHOD_TYPE = "java.lang.String";
	private ObjectName objectName;
	private MBeanServer server;
	ClassLoader originalClassLoader;

	/**
	 * Create a new Object for the JMX Bean Proxy
	 * 
	 * @param objectName
	 *            the name to register the JMX Bean as in the MBean server
	 * @param interfaceClass
	 *            the interface class of the JMX Bean
	 * @return JMX Bean Proxy
	 */
	public static Object newInstance(String objectName, @SuppressWarnings("rawtypes") Class interfaceClass) {
		try {
			ClassLoader classLoader = interfaceClass.getClassLoader();
			ObjectName objName = new ObjectName(objectName);
			return Proxy.newProxyInstance(classLoader, new Class<?>[] { interfaceClass }, new JMXBeanProxy(objName, classLoader));
		} catch (Exception e) {
			throw new RuntimeException("Error creating JMXBeanProxy " + e.getMessage());
		}
	}

	private JMXBeanProxy(ObjectName objName, ClassLoader classLoader) {
		this.objectName = objName;
		this.originalClassLoader = classLoader;
		List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
		// The first MBean server found in the JVM is used; if there is none, get(0) throws and the
		// proxy is never built.
		this.server = servers.get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
	 * java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;
		try {
			// The MBean operation is matched by declared parameter type names, e.g. a method
			// (String, int) yields {"java.lang.String", "int"}.
			String[] parameters = new String[method.getParameterCount()];
			for (int i = 0; i < method.getParameterCount(); i++) {
				parameters[i] = method.getParameters()[i].getType().getName();
			}
			// The loader is fetched again on every call, so it reflects whatever the manager holds
			// for this MBean at that moment.
			ClassLoader loader = (ClassLoader) server.invoke(new ObjectName(CLASS_LOADER_MANAGER),
					METHOD_NAME, new Object[] { objectName.getCanonicalName() }, new String[] { METHOD_TYPE });
			ArrayList<Object> cloneArgs = new ArrayList<>();
			// A no-argument method arrives with args null, which leaves an empty argument array.
			if (args != null) {
				for (Object arg : args) {
					if (arg != null) {
						// Each non-null argument must be Serializable; otherwise the cast throws
						// ClassCastException, which none of the catches handle.
						cloneArgs.add(CLAwareSerialization.clone((Serializable) arg, loader));
					} else {
						cloneArgs.add(arg);
					}
				}
			}
			result = server.invoke(objectName, method.getName(), cloneArgs.toArray(), parameters);

		} catch (MBeanException e) {
			// An exception raised inside the MBean is unwrapped and copied into the caller's
			// loader, so the caller can catch it by its own types.
			throw (Throwable) CLAwareSerialization.clone(e.getTargetException(), originalClassLoader);

		} catch (InstanceNotFoundException e) {
			throw new RuntimeException(
					"Error in JMXBeanProxy.invoke no method : " + method.toGenericString() + " found, error  ", e);
		} catch (ReflectionException e) {
			throw new RuntimeException("Error in JMXBeanProxy.invoke invocation exception: ", e);
		}
		if (result != null) {
			// The result must be Serializable; it is copied so the caller gets an object of the
			// interface loader's classes.
			return CLAwareSerialization.clone((Serializable) result, originalClassLoader);
		} else {
			return null;
		}
	}
}
