package com.norberia.darwin.norberia;

import com.parse.Parse;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Aplicacio as Robolectric starts it in tests: each test starts it again in the same process, so
 * Parse, which starts once per process, is let go after each test.
 */
public class TestAplicacio extends Aplicacio implements TestLifecycleApplication {

    public void beforeTest(Method method) {
    }

    public void prepareTest(Object test) {
    }

    public void afterTest(Method method) {
        try {
            // ParseCommandCache.onDestroy falla aquí (no té notificador de connexió): es deixa la cua
            Field cua = Parse.class.getDeclaredField("eventuallyQueue");
            cua.setAccessible(true);
            cua.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
