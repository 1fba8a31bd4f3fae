package com.pb.spectrum.platform.server.common.jmx.example;

/**
 * The bean locator's operation, as the example calls it through a JMX proxy
 */
public interface BeanFinder {

    /**
     * Example calls this through a JMX proxy and prints any RuntimeException it throws.
     */
    Object findBean(String beanName);
}
