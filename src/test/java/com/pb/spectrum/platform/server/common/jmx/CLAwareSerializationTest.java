/*
 * Checks that a serialized copy is built from the classes of the class loader it is given.
 */
package com.pb.spectrum.platform.server.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class CLAwareSerializationTest {

    /**
     * Supplier comes from the platform's shared classes, so the copy can be read through it even
     * though its Text class differs from this one.
     */
    static class Text implements Serializable, Supplier<String> {
        private final String value;

        Text(String value) {
            this.value = value;
        }

        @Override
        public String get() {
            return value;
        }
    }

    @Test
    void cloneIsMadeOfTheGivenLoadersClasses() throws Exception {
        URL testClasses = Text.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, not the test's loader, so this loader defines its own
        // Text from the test class directory.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { testClasses }, ClassLoader.getPlatformClassLoader())) {
            Object copy = CLAwareSerialization.clone(new Text("hello"), loader);
            // The two checks together show the copy's class was defined by the new loader.
            assertNotSame(Text.class, copy.getClass());
            assertSame(loader, copy.getClass().getClassLoader());
            assertEquals("hello", ((Supplier<?>) copy).get());
        }
    }
}
