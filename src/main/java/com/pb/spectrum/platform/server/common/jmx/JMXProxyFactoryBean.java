package com.pb.spectrum.platform.server.common.jmx;

import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;

/**
 * 
 * Factory for creating JMXBean proxy objects
 * 
 *
 */
public class JMXProxyFactoryBean implements FactoryBean<Object>, InitializingBean, BeanClassLoaderAware {
	private String objectName;
	private String interfaceType;
	private Object proxyBean;
	@SuppressWarnings("rawtypes")
	private Class proxyType;
	/**
	 * This default loader is used only when Spring never calls setBeanClassLoader.
	 */
	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

	/**
	 * Set the interface type for the JMXBean
	 * 
	 * @param interfaceType
	 *            the interface type of the JMXBean
	 */
	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	/**
	 * Set the objectName used for registering the JMXBean with the MBeanServer
	 * 
	 * @param objectName
	 *            mbean name of the JMXBean
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	@Override
	public Object getObject() throws Exception {
		return this.proxyBean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
	public Class<?> getObjectType() {
		// This stays null until afterPropertiesSet has loaded the interface.
		return this.proxyType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.FactoryBean#isSingleton
	 */
	@Override
	public boolean isSingleton() {
		// The single proxy created in afterPropertiesSet is returned for every lookup.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterPropertiesSet() throws Exception {
		try {
			// interfaceType and objectName must be set before this runs. The interface is loaded
			// through the bean class loader, and that loader also becomes the proxy's class loader
			// for cloned results.
			this.proxyType = beanClassLoader.loadClass(interfaceType);
			this.proxyBean = JMXBeanProxy.newInstance(objectName, proxyType);
		} catch (Exception e) {
			throw new RuntimeException("Error in JMXProxyFactoryBean.afterPropertiesSet() " + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.BeanClassLoaderAware#setBeanClassLoader
	 * (java.lang.ClassLoader)
	 */
	@Override
	public void setBeanClassLoader(ClassLoader classLoader) {
		this.beanClassLoader = classLoader;
	}

}
