/* Stand-in for the Bukkit API's PlayerLoginEvent: a login and whether the server let the player in. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_OTHER }

	/**
	 * Final here; Bukkit's login can be disallowed.
	 */
	private final Result result;

	public PlayerLoginEvent(Player player, Result result) {
		super(Type.PLAYER_LOGIN, player);
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
}
