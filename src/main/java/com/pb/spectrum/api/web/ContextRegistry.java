package com.pb.spectrum.api.web;

import java.util.Set;

/**
 * Registry of the beans a context hands to web services by name
 */
public interface ContextRegistry {

    Set<String> getBeanNames();

    /**
     * ContextRegistryImpl gives null for a name it does not hold.
     */
    Object getBean(String name);
}
