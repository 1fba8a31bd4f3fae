/*
 * Acts as a Spring post-processor that checks each bean after initialisation for a
 * @ManagedResource annotation. When one is found, it calls registerMBean on the ClassLoaderManager
 * MBean with the annotation's object name and the owning context's display name. JMXBeanProxy asks
 * the same manager, keyed by MBean name, for a class loader. Spring sets the application context
 * before any bean is post-processed, and registration depends on that.
 */
package com.pb.spectrum.platform.server.common.jmx;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jmx.export.annotation.ManagedResource;

public class MBeanClassLoaderRegister implements ApplicationContextAware, BeanPostProcessor {
	private static final String CLASS_LOADER_MANAGER = "com.pb.spectrum.platform.runtime:manager=ClassLoaderManager";
	private static final String METHOD_NAME = "registerMBean";
	private static final String METHOD_TYPE = "java.lang.String";
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.applicationContext = ctx;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.config.BeanPostProcessor#
	 * postProcessBeforeInitialization(java.lang.Object, java.lang.String)
	 */
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Beans pass through unchanged; registration waits until after initialisation.
		return bean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.config.BeanPostProcessor#
	 * postProcessAfterInitialization(java.lang.Object, java.lang.String)
	 */
	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// The annotation is read from the bean's runtime class; beans without it return untouched
		// and no MBean server is contacted.
		ManagedResource mr = bean.getClass().getAnnotation(ManagedResource.class);
		if (mr != null) {
			// Every annotated bean of one context registers under that context's single display
			// name.
			registerMBean(mr.objectName(), applicationContext.getDisplayName());
		}
		return bean;
	}

	private void registerMBean(String objectName, String name) {
		try {
			MBeanServer server = getMBeanServer();
			// Both arguments are declared as String, matching the two-entry signature array the
			// operation is looked up by.
			server.invoke(new ObjectName(CLASS_LOADER_MANAGER), METHOD_NAME, new Object[] { objectName, name },
					new String[] { METHOD_TYPE, METHOD_TYPE });
		} catch (Exception e) {
			// Any failure, including a missing manager MBean, surfaces as an unchecked exception
			// and stops creation of that bean.
			throw new RuntimeException(
					"Error in MBeanClassLoaderRegister.registerMBean() unable to requester MBean " + e.getMessage());
		}
	}

	private MBeanServer getMBeanServer() {
		List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
		// The server is looked up afresh on each registration, and the first one found is used.
		if (servers == null || servers.size() == 0) {
			throw new RuntimeException(
					"Error in MBeanClassLoaderRegister.getMBeanServer() unable to locate an MBeanServer instance");
		}
		return servers.get(0);
	}
}
