/* Stand-in for the Bukkit API's Event, with the types and priorities that ServerBot registers for. */
package org.bukkit.event;

public class Event {
	public enum Type { PLAYER_CHAT, PLAYER_LOGIN, PLAYER_QUIT, PLAYER_JOIN }

	/**
	 * Bukkit also has Lowest, Low, Normal and High.
	 */
	public enum Priority { Highest, Monitor }

	private final Type type;

	public Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
