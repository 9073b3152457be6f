package com.fentelor.uuid;

/** A new random identifier; toString gives its text. */
public class UUID {
	private java.util.UUID uuid;

	private UUID(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	public static UUID generate() {
		return new UUID(java.util.UUID.randomUUID());
	}

	public String toString() {
		return uuid.toString();
	}
}
