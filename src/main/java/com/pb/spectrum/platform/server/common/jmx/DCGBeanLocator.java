/*
 * Exposes a JMX operation that fetches a bean by name from the Spring bean factory, so a JMX
 * console can reach beans of this context directly. Spring calls setBeanFactory before the bean is
 * put to use, and findBean depends on that field being set.
 */
package com.pb.spectrum.platform.server.common.jmx;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * A bean finder so we can get stuff from the Spring Application context directly from the JMX Console
 * 
 *
 */
@ManagedResource(objectName="dcg.manager:service=BeanLocator", description="Bean Locator")
public class DCGBeanLocator implements BeanFactoryAware {

    private BeanFactory beanFactory;
    
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }
    
    @ManagedOperation(description="Find a Spring managed bean by name")
    @ManagedOperationParameter(name="beanName", description="Spring bean identifier")
    public Object findBean(String beanName) {
        // An unknown name ends in the bean factory's exception, not in null.
        return beanFactory.getBean(beanName);
    }



    
}
