/*
 * Finds and calls methods and constructors by reflection, forcing access to non-public ones, and
 * logs rather than throws when a lookup fails. Both invokeMethod forms funnel into findMethod; the
 * one taking only arguments derives the parameter types first.
 */
package cn.fenbedex.lib.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {

    private static final String TAG = "WaReflectUtils";

    /**
     * getDeclaredMethod sees only methods declared on clazz itself, not inherited ones; any
     * failure, Error included, is logged and yields null.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;

        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            Log.w(TAG, "getMethod Exception", e);
        } catch (Error e) {
            Log.w(TAG, "getMethod Error", e);
        }

        return method;
    }

    public static boolean invokeMethod(Object object, String methodName,
                                       Object[] arguments, Object[] resultFields) {
        Class<?>[] parameterTypes;

        if (arguments == null) {
            parameterTypes = null;
        } else {
            parameterTypes = new Class<?>[arguments.length];
        }

        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                // Types come from the arguments' runtime classes, so an argument of 5 gives
                // Integer.class and matches only a method declared with an Integer parameter, not
                // int.
                parameterTypes[i] = (arguments[i] == null) ? null : arguments[i].getClass();
            }
        }

        return invokeMethod(object, methodName, parameterTypes, arguments, resultFields);
    }

    public static boolean invokeMethod(Object object, String methodName, Class<?>[] parameterTypes,
                                       Object[] arguments, Object[] resultFields) {
        boolean result = false;
        // A null target returns false without a lookup.
        if (object == null) {
            return false;
        }
        Method method = findMethod(object.getClass(), methodName, parameterTypes);
        if (method != null) {
            method.setAccessible(true);
            try {
                Object resultField = method.invoke(object, arguments);
                // The return value goes to resultFields[0] when that array is non-empty; a void
                // method stores null.
                if (resultFields != null && resultFields.length > 0) {
                    resultFields[0] = resultField;
                }
                result = true;
            } catch (IllegalAccessException e) {
                // Access and invocation failures are rethrown as IllegalArgumentException carrying
                // the method name, unlike a failed lookup, which returns false.
                throw new IllegalArgumentException(methodName, e);
            } catch (InvocationTargetException e) {
                throw new IllegalArgumentException(methodName, e);
            } catch (ExceptionInInitializerError e) {
                throw new IllegalArgumentException(methodName, e);
            }
        } else {
            Log.w(TAG, methodName + " not found.");
        }
        return result;
    }

    /**
     * Uses a declared constructor of any visibility; any failure, including one thrown by the
     * constructor, is logged and yields null.
     */
    public static Object newInstance(Class<?> clazz, Class<?>[] parameterTypes, Object[] arguments) {
        Object instance = null;

        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            instance = constructor.newInstance(arguments);
        } catch (Exception e) {
            Log.w(TAG, "newInstance Exception", e);
        } catch (Error e) {
            Log.w(TAG, "newInstance Error", e);
        }

        return instance;
    }

}
