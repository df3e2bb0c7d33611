package com.zalrifen.IRB_Junior_World_Championship;

/** Автоматически генерируемый вспомогательный класс для разрешений
  * из манифеста.  
 */
public final class Manifest {
    public static final class permission {
        /**
         * The package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.zalrifen.IRB_Junior_World_Championship.permission.C2D_MESSAGE";
    }
}
