/*
 * Marks a handler class with its command name and description, kept at runtime so they can be read
 * by reflection.
 */
package com.alibaba.csp.sentinel.command.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandMapping {

    String name();

    String desc();
}
