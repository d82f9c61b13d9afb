package app.share;

import java.lang.reflect.Method;

/**
 * Calls a method that the SDK hides or that older compile SDKs lack.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        Method method = target.getClass().getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
