/*
 * Derives a device id once for the single INSTANCE. On Android it reads ANDROID_ID through
 * reflection and parses it as hexadecimal. Otherwise, or when that read yields null or fails to
 * parse, it uses a random long. Construction needs PlatformInfo, and on Android it blocks until
 * Worker supplies a context.
 */
package com.norlavik.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a device id: the android id parsed as hex number, or,
 * if not available, a random long.
 */
public enum ProtocolConstants {
    INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
    public final long id;
    /**
     * The name of the direct net protocol, sent in the HELLO reply.
     */
    public final String protocolName = "DirectNet";


    ProtocolConstants() {
        if (PlatformInfo.INSTANCE.isAndroid) {
            String androidId = readAndroidId();
            long parsed;
            try {
                if (androidId != null) {
                    // longValue keeps only the low 64 bits, so "ffffffffffffffff" becomes -1 and
                    // longer ids keep only their last 16 hex digits.
                    parsed = new BigInteger(androidId, 16).longValue();
                } else {
                    logger.warn("ANDROID_ID is NULL, falling back to random id.");
                    parsed = randomId();
                }
            } catch (NumberFormatException e) {
                logger.warn("unable to parse ANDROID_ID (" + androidId + "), falling back to random id.");
                parsed = randomId();
            }
            id = parsed;
        } else {
            id = randomId();
        }

    }

    private long randomId() {
        // A fresh Random per call, so the fallback id differs on each run.
        return new Random().nextLong();
    }

    /**
     * Returns the first class with that simple name, or null.
     */
    private static Class<?> findClassBySimpleName(Class<?>[] classes, String givenName) {
        for (Class<?> clazz : classes) {
            String className = clazz.getSimpleName();
            if (givenName.equals(className)) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Returns the first method with that name in the array's order, which the reflection API
     * leaves unspecified when names are overloaded; returns null if none matches.
     */
    private static Method findMethodByName(Method[] methods, String givenName) {
        for (Method method : methods) {
            String methodName = method.getName();
            if (givenName.equals(methodName)) {
                return method;
            }
        }
        return null;
    }

    /**
     * reads the android id via reflection
     *
     * @return the android id or null
     */
    private String readAndroidId() {
        final String androidId;
        try {
            final Class<?> workerClass = Class.forName("com.norlavik.service.Worker");
            // If no getAppContext method exists, the invoke below throws NullPointerException, the
            // catch returns null and the id falls back to a random one.
            final Method getContextMethod = findMethodByName(workerClass.getMethods(), "getAppContext");

            // wait until the worker provides a context
            Object context = null;
            // Loops until Worker.getAppContext returns non-null. Construction of INSTANCE cannot
            // finish before that.
            while (context == null) {
                context = getContextMethod.invoke(null);
            }

            final Method getContentResolverMethod = findMethodByName(context.getClass().getMethods(), "getContentResolver");

            final Object contentResolver = getContentResolverMethod.invoke(context);

            final Class<?> settingsClass = Class.forName("android.provider.Settings");
            final Class<?> secureClass = findClassBySimpleName(settingsClass.getClasses(), "Secure");

            // If the first getString found has other parameters than (resolver, name), invoke
            // throws and the catch returns null.
            final Method getStringMethod = findMethodByName(secureClass.getMethods(), "getString");

            // getString is static, no instance needed.
            final Field androidIdField = secureClass.getField("ANDROID_ID");


            System.out.println(Arrays.toString(getStringMethod.getParameterTypes()));
            // The ANDROID_ID field is static, so get(null) reads the settings key passed to
            // getString.
            final Object id = getStringMethod.invoke(/*static method call*/null, contentResolver, androidIdField.get(null));
            androidId = (String) id;
        } catch (Exception e) {
            // Any reflection failure ends here; the constructor treats the null result as a
            // missing id.
            logger.warn("Could not get ANDROID_ID with reflection.", e);
            return null;
        }

        return androidId;
    }
}
