// Stand-in for the controller's scope of a group or a user's devices: all, or a chosen set.
package com.hp.mvisor.common.config;

public enum Scope {
    ALL, SELECTED
}
