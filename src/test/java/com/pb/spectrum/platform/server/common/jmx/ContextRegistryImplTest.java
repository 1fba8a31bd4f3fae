/*
 * Checks that the registry hands out the beans of the map it is given, keyed by name.
 */
package com.pb.spectrum.platform.server.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ContextRegistryImplTest {

    @Test
    void handsOutTheBeansOfItsMapByName() {
        Object finder = new Object();
        ContextRegistryImpl registry = new ContextRegistryImpl();
        registry.setBeans(Map.of("finder", finder));
        assertEquals(Set.of("finder"), registry.getBeanNames());
        assertSame(finder, registry.getBean("finder"));
        // An unknown name yields null rather than an exception.
        assertNull(registry.getBean("missing"));
    }
}
