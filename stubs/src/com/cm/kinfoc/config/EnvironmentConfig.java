// Stand-in for the kinfoc reporting SDK: holds the environment the app sets at start.
package com.cm.kinfoc.config;

import com.cm.kinfoc.base.InfocEnvironmentBase;

public final class EnvironmentConfig {
    private static volatile InfocEnvironmentBase environment;

    public static void setEnvironment(InfocEnvironmentBase env) {
        environment = env;
    }

    public static InfocEnvironmentBase getEnvironment() {
        return environment;
    }
}
