/* Stand-in for the Bukkit API, written from this project's calls: marks a listener's method that takes one event. */
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    /** True: the method is not called for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
