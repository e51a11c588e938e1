package com.example.branding;

/**
 * Text formatting of the branding package. The consent screen makes one and calls nothing on it, so
 * it has no members.
 */
public class TextViewFormatter {
}
