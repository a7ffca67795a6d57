// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (a method ViewUtils wires as click listener).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The ids of the views whose clicks ViewUtils.inject sends to this method (taking the View). */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
