// Stand-in for the controller's user model: a user known by name.
package com.hp.mvisor.misc.endpoint;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
