/* Stand-in for the Bukkit API's Server and for the Minecraft server around it: it loads the plug-ins in plugins/,
 * then turns console lines into players' logins, joins, quits, chat and commands, and prints what is said. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender(this, "Console", true);
	private final PrintStream out;

	public Server(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
			PluginDescriptionFile description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new PluginDescriptionFile(in);
			}
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			server.enable(plugin, description, new File("plugins", description.getName()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.console(line.trim());
			} catch (RuntimeException e) {
				server.print("Cannot do '" + line + "': " + e);
			}
		}
		server.disable();
	}

	public void enable(JavaPlugin plugin, PluginDescriptionFile description, File dataFolder) {
		plugin.initialize(this, description, dataFolder);
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	/** One console line: join, login, quit, chat, time, or a /command of the console's. */
	public void console(String line) {
		String[] words = line.split(" +", 3);
		switch (words[0]) {
		case "join":
			Player player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
			pluginManager.callEvent(new PlayerLoginEvent(player, PlayerLoginEvent.Result.ALLOWED));
			players.put(player.getName().toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		case "login":
			pluginManager.callEvent(new PlayerLoginEvent(new Player(this, words[1], false), PlayerLoginEvent.Result.valueOf("KICK_" + words[2].toUpperCase())));
			break;
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1].toLowerCase())));
			players.remove(words[1].toLowerCase());
			break;
		case "chat":
			chat(players.get(words[1].toLowerCase()), words[2]);
			break;
		case "time":
			world.setTime(Long.parseLong(words[1]));
			break;
		default:
			if (line.startsWith("/")) {
				command(console, line.substring(1));
			} else {
				print("Console lines: join <name> [op], login <name> full|banned|other, quit <name>, chat <name> <text>, time <ticks>, /<command>, stop");
			}
		}
	}

	private void chat(Player player, String text) {
		if (text.startsWith("/")) {
			command(player, text.substring(1));
			return;
		}
		PlayerChatEvent event = new PlayerChatEvent(player, text);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			broadcastMessage("<" + player.getDisplayName() + "> " + text);
		}
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.trim().split(" +");
		for (JavaPlugin plugin : plugins) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(words[0]);
			if (command != null) {
				if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", words[0]));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public World getWorld() {
		return world;
	}

	/** An online player by name, ignoring case, or else by the start of a name. */
	public Player getPlayer(String name) {
		String lower = name.toLowerCase();
		if (players.containsKey(lower)) {
			return players.get(lower);
		}
		// Bukkit's getPlayer, when no name matches exactly, picks the prefix match whose name is
		// closest in length; this stub returns the first prefix match in join order.
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(lower)) {
				return player;
			}
		}
		return null;
	}

	public void broadcastMessage(String message) {
		// Bukkit sends a broadcast to every online player as well as the console; this stub prints
		// it once, no matter who is online.
		print(message);
	}

	public void print(String line) {
		out.println(line);
	}
}
