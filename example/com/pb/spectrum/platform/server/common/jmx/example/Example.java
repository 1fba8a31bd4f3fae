/*
 * Registers a ClassLoaderManager MBean on the platform MBean server under a fixed name, then
 * starts a Spring context from an XML file and takes its ContextRegistry. The registry's
 * "beanFinder" entry, cast to BeanFinder, looks up every command-line argument in turn.
 */
package com.pb.spectrum.platform.server.common.jmx.example;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.pb.spectrum.api.web.ContextRegistry;
import com.pb.spectrum.platform.runtime.ClassLoaderManager;

/**
 * Does the host's part: registers the ClassLoaderManager, starts the module's context and finds
 * each bean named on the command line through the registry's JMX proxy
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ManagementFactory.getPlatformMBeanServer().registerMBean(new ClassLoaderManager(),
                new ObjectName("com.pb.spectrum.platform.runtime:manager=ClassLoaderManager"));
        // The false argument holds back the refresh, so the display name is already set when
        // refresh creates the beans.
        try (FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(
                new String[] { "example/example-context.xml" }, false)) {
            context.setDisplayName("example-module");
            context.refresh();
            ContextRegistry registry = context.getBean(ContextRegistry.class);
            System.out.println("Registry beans: " + registry.getBeanNames());
            BeanFinder finder = (BeanFinder) registry.getBean("beanFinder");
            for (String name : args) {
                try {
                    System.out.println(name + " = " + finder.findBean(name));
                } catch (RuntimeException e) {
                    // A failed lookup is printed and the loop goes on to the next name.
                    System.out.println(name + ": " + e);
                }
            }
        }
    }
}
