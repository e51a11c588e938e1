/* Stand-in for the Pushwoosh SDK (not served): what a push registration gives back. */
package com.pushwoosh.function;

public class RegisterResultData {
    private final String token;

    public RegisterResultData(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
