/*
 * Scans the compiled classes under target/classes and checks that each kind of registration
 * resolves at run time. Classes whose bytes mention the ServiceRegister annotation must be what
 * Axis returns for their interface, and every $$AxisBinder must make Axis return something for its
 * service. ServiceManager's private name map must name loadable classes of the declared type with
 * public no-argument constructors. Every $$SlyBinder must be constructible for its subscriber,
 * list at least one message and take a message of no listed type. Faults are collected and
 * compared with "[]" so one run reports them all.
 */
package com.bi.basesdk.service;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.SlyBridge;

/** Every registration of the build resolves: Axis services, ServiceManager's named services, Sly binders. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRegistrationTest {

    /** The build's class names whose class file holds the marker, or (marker null) whose name ends with suffix. */
    private static List<String> classes(String suffix, String marker) throws Exception {
        List<String> names = new ArrayList<>();
        File root = new File("target/classes");
        // The walk also yields directories; their paths do not end in .class, so they are skipped.
        for (File file : Files.walk(root.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
            String path = root.toPath().relativize(file.toPath()).toString();
            // ISO-8859-1 maps each byte to one char, so an ASCII type descriptor in the class file
            // appears unchanged in the string.
            if (!path.endsWith(suffix + ".class")
                    || marker != null && !new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(marker)) {
                continue;
            }
            // Drops ".class" (6 chars) and turns separators into dots, so "a/b/C$$SlyBinder.class"
            // gives "a.b.C$$SlyBinder".
            names.add(path.substring(0, path.length() - 6).replace(File.separatorChar, '.'));
        }
        return names;
    }

    private Class<?> load(String name) throws ClassNotFoundException {
        // false loads the class without running its static initialisers.
        return Class.forName(name, false, getClass().getClassLoader());
    }

    @Test
    public void everyRegisteredServiceIsFoundThroughAxis() throws Exception {
        List<String> faults = new ArrayList<>();
        for (String name : classes("", "Ltv/athena/annotation/ServiceRegister;")) {
            Class<?> impl = load(name);
            ServiceRegister register = impl.getAnnotation(ServiceRegister.class);
            // A byte match is only a candidate: a class not annotated at class level gives null
            // here and is skipped.
            if (register != null && !impl.isInstance(Axis.INSTANCE.getService(register.serviceInterface()))) {
                faults.add(register.serviceInterface().getName() + " does not give " + name);
            }
        }
        for (String binder : classes("$$AxisBinder", null)) {
            // Strips the suffix to get the service type, so "x.Foo$$AxisBinder" gives "x.Foo".
            String service = binder.substring(0, binder.length() - "$$AxisBinder".length());
            if (Axis.INSTANCE.getService(load(service)) == null) {
                faults.add(binder + " builds nothing");
            }
        }
        assertEquals("[]", faults.toString());
    }

    @Test
    public void serviceManagerNamesRealImplementations() throws Exception {
        Field field = ServiceManager.class.getDeclaredField("serviceImplNames");
        field.setAccessible(true);
        List<String> faults = new ArrayList<>();
        // The map is private and static, so it is read through the accessible field with no
        // instance.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) field.get(null)).entrySet()) {
            try {
                Class<?> impl = load((String) entry.getValue());
                if (!((Class<?>) entry.getKey()).isAssignableFrom(impl)) {
                    faults.add(impl.getName() + " is no " + entry.getKey());
                }
                // getConstructor throws NoSuchMethodException when no public no-argument
                // constructor exists, and that is recorded like a class that cannot be loaded.
                impl.getConstructor();
            } catch (ReflectiveOperationException e) {
                faults.add(e.toString());
            }
        }
        assertEquals("[]", faults.toString());
    }

    /** The bus builds each binder for its subscriber as SlyBridge does, and the binder lists what it takes. */
    @Test
    public void everySlyBinderJoinsTheBus() throws Exception {
        Constructor<SlyBridge> bridgeConstructor = SlyBridge.class.getDeclaredConstructor();
        bridgeConstructor.setAccessible(true);
        // The bridge's no-argument constructor is made accessible to build a separate bridge for
        // the binders.
        SlyBridge bridge = bridgeConstructor.newInstance();
        List<String> faults = new ArrayList<>();
        for (String name : classes("$$SlyBinder", null)) {
            Class<?> binder = load(name);
            Class<?> subscriber = load(name.substring(0, name.length() - "$$SlyBinder".length()));
            Constructor<?> constructor = null;
            // Keeps a two-parameter constructor taking something the subscriber can be passed as,
            // then the bridge; if several match, the last found is used.
            for (Constructor<?> c : binder.getDeclaredConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                if (types.length == 2 && types[0].isAssignableFrom(subscriber) && types[1] == SlyBridge.class) {
                    constructor = c;
                }
            }
            if (constructor == null || !SlyBridge.IMessageHandler.class.isAssignableFrom(binder)) {
                faults.add(name + " cannot be built for " + subscriber.getName());
                continue;
            }
            constructor.setAccessible(true);
            // An abstract subscriber cannot be instantiated, so its binder is given null as
            // target.
            Object target = Modifier.isAbstract(subscriber.getModifiers()) ? null : allocate(subscriber);
            SlyBridge.IMessageHandler handler = (SlyBridge.IMessageHandler) constructor.newInstance(target, bridge);
            if (handler.messages().isEmpty()) {
                faults.add(name + " takes no message");
            }
            // A message of no listed type is passed by.
            Message message = Message.obtain();
            message.obj = new Object();
            handler.handlerMessage(message);
        }
        assertEquals("[]", faults.toString());
    }

    /** An instance made without running a constructor (a screen or adapter cannot be built alone). */
    private static Object allocate(Class<?> type) throws Exception {
        // sun.misc.Unsafe is reached through its theUnsafe field; the object returned keeps
        // default field values (null, 0, false).
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }
}
