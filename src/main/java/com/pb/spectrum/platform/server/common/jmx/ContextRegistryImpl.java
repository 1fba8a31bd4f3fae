/*
 * Serves beans by name from a map handed in through setBeans. Until then an empty map is used, so
 * no names are listed and every lookup returns null.
 */
package com.pb.spectrum.platform.server.common.jmx;

import com.pb.spectrum.api.web.ContextRegistry;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ContextRegistryImpl implements ContextRegistry {

    private Map<String,Object> beans = Collections.emptyMap();
    
    public void setBeans(Map<String, Object> beans) {
        this.beans = beans;
    }
    
    @Override
    public Set<String> getBeanNames() {
        return beans.keySet();
    }

    @Override
    public Object getBean(String name) {
        // The assert only runs with assertions enabled; otherwise a null name goes straight to the
        // map's get.
        assert name != null : "name cannot be null";
        return beans.get(name);
    }

}
