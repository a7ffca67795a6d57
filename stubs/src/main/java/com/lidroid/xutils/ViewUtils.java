// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils: fills @ViewInject fields and wires @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Every field of the object's class marked @ViewInject(id) gets the view of that id (a missing view leaves
 * the field as it is), and every method marked @OnClick(ids), taking the View, becomes the click listener
 * of those views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Looks the views up in the activity's content. */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Looks the views up under view (a list row holder, for example) and puts them in handler. */
    public static void inject(final Object handler, View view) {
        try {
            for (Field field : handler.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View found = inject == null ? null : view.findViewById(inject.value());
                if (found != null) {
                    field.setAccessible(true);
                    field.set(handler, found);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int id : onClick.value()) {
                View target = view.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
            }
        }
    }
}
