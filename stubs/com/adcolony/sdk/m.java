package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's reward (obfuscated name kept): amount, name and success. */
public class m {
    private final int amount;
    private final String name;
    private final boolean success;

    m(int amount, String name, boolean success) {
        this.amount = amount;
        this.name = name;
        this.success = success;
    }

    public int a() {
        return amount;
    }

    public String b() {
        return name;
    }

    public boolean c() {
        return success;
    }
}
