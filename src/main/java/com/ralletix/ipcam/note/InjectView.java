/*
 * Field-only annotation with one int value, default 0, kept at runtime so reflection can read it.
 */
package com.ralletix.ipcam.note;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int value() default 0;
}
