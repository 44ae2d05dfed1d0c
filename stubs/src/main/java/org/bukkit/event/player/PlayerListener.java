/* Stand-in for the Bukkit API's PlayerListener: each handler does nothing unless a plug-in overrides it. */
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {

	public void onPlayerChat(PlayerChatEvent event) {
	}

	public void onPlayerLogin(PlayerLoginEvent event) {
	}

	public void onPlayerQuit(PlayerQuitEvent event) {
	}

	public void onPlayerJoin(PlayerJoinEvent event) {
	}
}
