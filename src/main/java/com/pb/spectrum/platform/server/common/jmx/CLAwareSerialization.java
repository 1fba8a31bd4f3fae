package com.pb.spectrum.platform.server.common.jmx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * 
 * Classpath aware serialization: copies an object into the classes of a class loader.
 */
public class CLAwareSerialization {

	/**
	 * Clone an object through serialization, resolving its classes in the given class loader
	 * 
	 * @param object
	 *            the object to clone
	 * @param classLoader
	 *            the class loader whose classes the copy is made of
	 * @return the copy
	 */
	public static Object clone(Serializable object, final ClassLoader classLoader) throws IOException, ClassNotFoundException {
		// The object goes through bytes so that each class is looked up again when it is read
		// back.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					// With false, a class found here is loaded but not initialized.
					return Class.forName(desc.getName(), false, classLoader);
				} catch (ClassNotFoundException e) {
					// A class the given loader cannot find falls back to the stream's default
					// lookup, so a copy may mix classes from both loaders.
					return super.resolveClass(desc);
				}
			}
		}) {
			return in.readObject();
		}
	}
}
