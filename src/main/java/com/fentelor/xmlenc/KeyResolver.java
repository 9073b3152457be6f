package com.fentelor.xmlenc;

/** Finds the key that decrypts an encrypted element; it has no members yet. */
public interface KeyResolver {
}
