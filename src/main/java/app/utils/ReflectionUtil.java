/*
 * Calls methods and constructors, and reads or writes fields, by class name through reflection.
 * Overloads are chosen by comparing the argument count and each argument's runtime class against
 * every declared signature. The first fitting member in getDeclaredMethods or
 * getDeclaredConstructors order is used, and that order is unspecified, so with two fitting
 * overloads, such as f(Object) and f(String) for a String argument, either may run. Only members
 * declared by the named class are searched, not inherited ones, and each member found is made
 * accessible before use.
 */
package app.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;

/**
 * Reflection utilities. Improves upon the standard reflection API by auto-detection of flavours of a method
 * in case of overloading.
 */
public class ReflectionUtil {

    public static Object invokeStatic(String className, String methodName, Object... params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
                   IllegalAccessException {
        // Method.invoke accepts a null target only for static methods; an instance method that
        // matches by name and arguments fails here with NullPointerException.
        return invokeMethod(className, null, methodName, params);
    }

    public static Object invokeMethod(String className, Object target,
                                      String methodName, Object... params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {

        Method method = Arrays.stream(Class.forName(className).getDeclaredMethods())
            .filter(m -> {
                if (m.getParameterCount() != params.length) {
                    return false;
                }
                if (!m.getName().equals(methodName)) {
                    return false;
                }
                // check if the method's parameter types match the passed parameters
                for (int i = 0; i < params.length; i++) {
                    Class<?> parameterType = m.getParameterTypes()[i];
                    if (parameterType.isPrimitive()) {
                        // primitive types cannot be the target of an assignment from a reference type.
                        // Therefore they are wrapped.
                        parameterType = ClassUtils.primitiveToWrapper(parameterType);
                    }
                    // A null argument fits any reference parameter but no primitive one. Otherwise
                    // the parameter type, boxed if primitive, must accept the argument's class, so
                    // 5 (an Integer) fits int or Number, and null fits String but not int.
                    if (params[i] == null ? m.getParameterTypes()[i].isPrimitive() : !parameterType.isAssignableFrom(params[i].getClass())) {
                        return false;
                    }
                }
                return true;
        }).findFirst().orElseThrow(() -> new NoSuchMethodException());

        method.setAccessible(true);
        // An exception thrown by the invoked method arrives wrapped in InvocationTargetException.
        return method.invoke(target, params);
    }

    public static Object getFieldValue(String className, Object target, String fieldName)
            throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // getDeclaredField does not look into superclasses; target is ignored for static fields
        // and must be an instance otherwise.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setFieldValue(String className, Object target, String fieldName, Object value)
            throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object newInstance(String className, Object... params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException, InstantiationException {
        // Uses the same fitting rule as invokeMethod, without the name check.
        Constructor<?> constructor = Arrays.stream(Class.forName(className).getDeclaredConstructors())
                .filter(c -> {
                    if (c.getParameterCount() != params.length) {
                        return false;
                    }
                    // check if the constructor's parameter types match the passed parameters
                    for (int i = 0; i < params.length; i++) {
                        Class<?> parameterType = c.getParameterTypes()[i];
                        if (parameterType.isPrimitive()) {
                            // primitive types cannot be the target of an assignment from a reference type.
                            // Therefore they are wrapped.
                            parameterType = ClassUtils.primitiveToWrapper(parameterType);
                        }
                        if (params[i] == null ? c.getParameterTypes()[i].isPrimitive() : !parameterType.isAssignableFrom(params[i].getClass())) {
                            return false;
                        }
                    }
                    return true;
                }).findFirst().orElseThrow(() -> new NoSuchMethodException());
        constructor.setAccessible(true);
        // An exception thrown inside the constructor arrives wrapped in InvocationTargetException,
        // and an abstract class gives InstantiationException.
        return constructor.newInstance(params);
    }

}
