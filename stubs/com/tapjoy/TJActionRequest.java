// Stand-in for Tapjoy's action request (purchase or reward asked for by placement content).
package com.tapjoy;

public interface TJActionRequest {
}
