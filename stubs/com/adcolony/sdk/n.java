package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's reward listener (obfuscated; this name is the stand-in's own). */
public interface n {
    void a(m reward);
}
