/*
 * Exposes one permission name string as a shared constant.
 */
package com.ym.hetao;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ym.hetao.permission.JPUSH_MESSAGE";
    }
}
