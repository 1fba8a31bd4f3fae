/*
 * Starts Spring contexts the way a platform module would, with an annotation MBean exporter, the
 * beans under test and a "plain" bean to look up. The tests then reach the locators through the
 * platform MBean server, the class loader register and the JMX proxy. One ClassLoaderManager is
 * registered for the whole class and shared by all tests, so any test that unregisters it must
 * register it again.
 */
package com.pb.spectrum.platform.server.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;

import com.pb.spectrum.platform.runtime.ClassLoaderManager;

/**
 * The library's beans joined in a Spring context, as a platform module declares them
 */
class JmxJobsTest {

    /**
     * The locator's operation as the proxy exposes it, so tests can call findBean on the proxy.
     */
    public interface Finder {
        Object findBean(String beanName);
    }

    /**
     * The object name of the common locator's MBean, which is also the key the class loader
     * register records.
     */
    private static final String LOCATOR = "com.pb.spectrum.platform.common:manager=BeanLocator";
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    /**
     * Kept as a static so a test can read what the register recorded and put the same manager back
     * after removing it.
     */
    private static final ClassLoaderManager MANAGER = new ClassLoaderManager();
    private static ObjectName managerName;

    /**
     * The register's beans need this manager while the context starts, and the test at 258 shows
     * that starting fails without it.
     */
    @BeforeAll
    static void registerClassLoaderManager() throws Exception {
        managerName = new ObjectName("com.pb.spectrum.platform.runtime:manager=ClassLoaderManager");
        SERVER.registerMBean(MANAGER, managerName);
    }

    private static GenericApplicationContext start(Class<?>... beanClasses) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.setDisplayName("module");
        // Exports the annotated beans to the MBean server, where the tests reach them through
        // SERVER.
        context.registerBean(AnnotationMBeanExporter.class);
        for (Class<?> beanClass : beanClasses) {
            context.registerBean(beanClass);
        }
        // The bean every lookup asks for; "plain bean" is the value the assertions expect back.
        context.registerBean("plain", String.class, () -> "plain bean");
        context.refresh();
        return context;
    }

    private static Finder proxy(String objectName, String interfaceType) throws Exception {
        JMXProxyFactoryBean factory = new JMXProxyFactoryBean();
        factory.setObjectName(objectName);
        factory.setInterfaceType(interfaceType);
        // Outside a container nothing calls this for us, and getObject depends on it having run.
        factory.afterPropertiesSet();
        return (Finder) factory.getObject();
    }

    @Test
    void locatorsFindBeansFromTheMBeanServer() throws Exception {
        try (GenericApplicationContext context = start(CommonJMXBeanLocator.class, DCGBeanLocator.class)) {
            for (String name : new String[] { LOCATOR, "dcg.manager:service=BeanLocator" }) {
                // Calls findBean directly on the server by object name, with a one-String
                // signature.
                Object bean = SERVER.invoke(new ObjectName(name), "findBean", new Object[] { "plain" },
                        new String[] { String.class.getName() });
                assertEquals("plain bean", bean);
            }
            // A direct invoke wraps the locator's exception in MBeanException, with the original
            // kept as the target.
            MBeanException e = assertThrows(MBeanException.class, () -> SERVER.invoke(new ObjectName(LOCATOR),
                    "findBean", new Object[] { "missing" }, new String[] { String.class.getName() }));
            assertInstanceOf(NoSuchBeanDefinitionException.class, e.getTargetException());
        }
    }

    @Test
    void registerRecordsTheContextsClassLoaderForEachManagedResource() throws Exception {
        try (GenericApplicationContext context = start(MBeanClassLoaderRegister.class, CommonJMXBeanLocator.class)) {
            // The register recorded the context's own class loader under the locator's object
            // name.
            assertSame(context.getClassLoader(), MANAGER.getNamedClassLoaderForMBean(LOCATOR));
        }
        // Without the manager, creating the register bean fails, so the context cannot start.
        SERVER.unregisterMBean(managerName);
        try {
            BeanCreationException e = assertThrows(BeanCreationException.class,
                    () -> start(MBeanClassLoaderRegister.class, CommonJMXBeanLocator.class));
            assertTrue(e.getCause().getMessage().startsWith("Error in MBeanClassLoaderRegister.registerMBean()"));
        } finally {
            // Registers the manager again even if the assertions fail, so tests that run later
            // still find it.
            SERVER.registerMBean(MANAGER, managerName);
        }
    }

    @Test
    void proxyCallsTheMBeanAndRethrowsItsException() throws Exception {
        try (GenericApplicationContext context = start(MBeanClassLoaderRegister.class, CommonJMXBeanLocator.class)) {
            Finder finder = proxy(LOCATOR, Finder.class.getName());
            assertEquals("plain bean", finder.findBean("plain"));
            // Unlike the direct invoke at 245, the proxy rethrows the locator's own exception
            // without the wrapper.
            assertThrows(NoSuchBeanDefinitionException.class, () -> finder.findBean("missing"));
        }
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> proxy("test:type=Missing", Finder.class.getName()).findBean("plain"));
        assertInstanceOf(InstanceNotFoundException.class, e.getCause());
        // An interface type that cannot be loaded already fails in afterPropertiesSet, before any
        // call is made.
        e = assertThrows(RuntimeException.class, () -> proxy(LOCATOR, "no.such.Interface"));
        assertTrue(e.getMessage().startsWith("Error in JMXProxyFactoryBean.afterPropertiesSet()"));
    }
}
