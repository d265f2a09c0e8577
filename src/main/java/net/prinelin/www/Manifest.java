/*
 * Holds a custom permission name as a string constant for code.
 */
package net.prinelin.www;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "net.prinelin.www.permission.JPUSH_MESSAGE";
    }

}
