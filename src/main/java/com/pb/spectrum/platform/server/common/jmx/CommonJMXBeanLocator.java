package com.pb.spectrum.platform.server.common.jmx;

import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Common jmx bean service locator
 * 
 *
 */
@ManagedResource(objectName="com.pb.spectrum.platform.common:manager=BeanLocator", description="Common Bean Locator")
public class CommonJMXBeanLocator extends DCGBeanLocator {

    
}
