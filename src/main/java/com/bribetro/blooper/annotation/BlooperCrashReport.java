package com.bribetro.blooper.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for Configuring Blooper
 * <br>
 * <br>
 * <b>Required Parameter</b>
 * <br>
 * <b>uri :-</b>  Url of the end point where exception will be send
 * <br>
 * <b>appId :-</b>  AppID to identify the application sending error report
 * <br>
 * <br>
 * <b>Optional Parameter</b>
 * <br>
 * <b>enabled :-</b> Default:- false <br>
 * <b>intervalMillis :-</b> Default:-  60*60*1000
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)

public @interface BlooperCrashReport {

    /**
     * Url of the end point where exception will be send
     */
    String uri() default "";

    /**
     * AppID to identify the application sending error report
     */
    String appId() default "";

    /**
     * Defines if blooper logging is enabled.
     */
    boolean enabled() default false;

    /**
     * After this interval library will try to sync the pending exception to the server
     */
    long intervalMillis() default 1 * 60 * 60 * 1000;
}
