// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils: fills @ViewInject fields and wires @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * For the object's class and each superclass up to the framework's: every field marked @ViewInject(id) gets
 * the view of that id (a missing view leaves the field as it is), and every method marked @OnClick(ids)
 * becomes the click listener of those views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Looks the views up in the activity's content. */
    public static void inject(final Activity activity) {
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /** Looks the views up under view (a list row holder, for example) and puts them in handler. */
    public static void inject(Object handler, final View view) {
        inject(handler, new Finder() {
            @Override
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private interface Finder {
        View find(int id);
    }

    private static void inject(final Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException(c.getName() + "." + field.getName() + " is a "
                            + field.getType().getName() + " but view " + inject.value() + " is a "
                            + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot set " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                final boolean takesView = types.length == 1 && types[0].isAssignableFrom(View.class);
                if (!takesView && types.length != 0) {
                    throw new IllegalStateException(method + " must take a View or nothing");
                }
                method.setAccessible(true);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (takesView) {
                                method.invoke(handler, v);
                            } else {
                                method.invoke(handler);
                            }
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException("cannot call " + method, e);
                        }
                    }
                };
                for (int id : onClick.value()) {
                    View view = finder.find(id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.")
                || n.startsWith("javax.") || n.startsWith("dalvik.") || n.startsWith("com.android.");
    }
}
