/*
 * Wraps the default EventBus and keeps its own identity set of objects registered through reg.
 * unAllClassEvent uses that set to find and unregister every tracked subscriber of given classes.
 */
package com.learn.sxzjpx.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 事件总线：bus 是应用唯一的 EventBus，并记录经 reg 注册的对象
 */
public class Evs {
    public static final EventBus bus = EventBus.getDefault();

    /**
     * Identity-based, so objects with custom equals or hashCode are tracked as separate instances;
     * synchronized because registration can come from several threads.
     */
    private static final Set<Object> registered =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    public static void reg(Object o) {
        // 空对象、已注册或没有 @Subscribe 方法的对象不注册
        if (o == null || bus.isRegistered(o) || !hasSubscribe(o.getClass())) {
            return;
        }
        bus.register(o);
        registered.add(o);
    }

    private static boolean hasSubscribe(Class<?> cls) {
        // Walks superclasses until it reaches a java or android framework class, whose methods are
        // not scanned.
        for (; cls != null && !cls.getName().startsWith("java") && !cls.getName().startsWith("android");
             cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void unreg(Object o) {
        if (o == null) {
            return;
        }
        registered.remove(o);
        if (bus.isRegistered(o)) {
            bus.unregister(o);
        }
    }

    /**
     * 注销这些类（含子类）的所有已注册对象
     */
    public static void unAllClassEvent(Class<?>... classes) {
        List<Object> all;
        // Iterating a synchronizedSet needs its own lock. The copy also lets unreg remove entries
        // during the loop.
        synchronized (registered) {
            all = new ArrayList<>(registered);
        }
        for (Object o : all) {
            for (Class<?> cls : classes) {
                if (cls.isInstance(o)) {
                    unreg(o);
                    break;
                }
            }
        }
    }
}
