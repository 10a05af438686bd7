package com.lanrevan.e;

/**
 * Init callback: "200" when the SDK is ready, another code with its message otherwise.
 */
public interface a_2 {
    void a(String code, String desc);
}
