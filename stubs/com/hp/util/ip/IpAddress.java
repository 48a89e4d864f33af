// Stand-in for the controller platform's IP address value: the address text, equal by that text.
package com.hp.util.ip;

public final class IpAddress {
    private final String address;

    private IpAddress(String address) {
        this.address = address;
    }

    public static IpAddress valueOf(String address) {
        return new IpAddress(address.trim());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IpAddress && address.equals(((IpAddress) obj).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address;
    }
}
