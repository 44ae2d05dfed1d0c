/* Stand-in for the Bukkit API's PluginManager: keeps each registered listener and hands it the events of its type. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PluginManager {
	private final Map<Event.Type, List<Listener>> listeners = new EnumMap<Event.Type, List<Listener>>(Event.Type.class);

	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
		// Priority and plugin are ignored, so listeners run in registration order; Bukkit calls
		// them by priority.
		listeners.computeIfAbsent(type, t -> new ArrayList<Listener>()).add(listener);
	}

	public void callEvent(Event event) {
		for (Listener listener : listeners.getOrDefault(event.getType(), new ArrayList<Listener>())) {
			PlayerListener playerListener = (PlayerListener) listener;
			switch (event.getType()) {
			case PLAYER_CHAT: playerListener.onPlayerChat((PlayerChatEvent) event); break;
			case PLAYER_LOGIN: playerListener.onPlayerLogin((PlayerLoginEvent) event); break;
			case PLAYER_QUIT: playerListener.onPlayerQuit((PlayerQuitEvent) event); break;
			case PLAYER_JOIN: playerListener.onPlayerJoin((PlayerJoinEvent) event); break;
			}
		}
	}
}
