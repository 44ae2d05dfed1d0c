/*
 * Plugin entry point that loads a Bot from the plugin configuration and an SQLite user file,
 * registers ServerBotListener for chat, login, join and quit events, and handles the bot, breload
 * and me commands. /me text goes through the bot's action triggers, and a matching reply is
 * broadcast after the emote. Ranks changed by /bot are held in memory and written to the database
 * on disable or breload.
 */
package com.jalritro.serverbot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerBot extends JavaPlugin {
	private ServerBotListener serverBotListener;
	private final String TIME_FORMAT = "hh:mm a";
	private final String DATE_FORMAT = "MM-dd-yyyy";	
	/**
	 * Created once and reused across reloads, so ranks held in memory survive a breload.
	 */
	Bot botInfo;

	@Override
	public void onDisable() {
		botInfo.saveUsers(getConfiguration());
		System.out.println(this.getDescription().getName() + " V"+ this.getDescription().getVersion() + " disabled. By Sample-Author.");
	}


	@Override
	public void onEnable() {
		serverBotListener = new ServerBotListener(this);

		System.out.println(this.getDescription().getName() + " V" + this.getDescription().getVersion() + " enabled. By Sample-Author.");

		// Chat runs at Highest priority so the listener can cancel a triggered line; the other
		// events are registered at Monitor.
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_CHAT, serverBotListener, Event.Priority.Highest, this);
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_LOGIN, serverBotListener, Event.Priority.Monitor, this);
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_QUIT, serverBotListener, Event.Priority.Monitor, this);
		getServer().getPluginManager().registerEvent(Event.Type.PLAYER_JOIN, serverBotListener, Event.Priority.Monitor, this);
		loadBotInformation();

	}
	
	private void loadBotInformation() {
		
		// Rereads the file from disk so breload picks up edits.
		getConfiguration().load();
		if (botInfo == null) {
			botInfo = new Bot();
		}

	// The name is set before the catches are loaded and matched against it.
	botInfo.setName(getConfiguration().getString("bot.name"));
	botInfo.setColor(getConfiguration().getString("bot.color"));
	
	botInfo.loadCatches(getConfiguration());
	botInfo.loadUsers(getConfiguration());
	
	}
	
	public Bot getBot() {
		return botInfo;
	}

	/**
	 * Fills placeholders: {P} player, {B} bot name, {T} clock time, {D} date, {ST} world ticks,
	 * {DT} and {SDT} period of day by clock and by world, then prefixes the bot's coloured name as
	 * the speaker. No token is a substring of another, so replacement order does not matter.
	 */
	private String botParse(String caught, Player player) {
		caught = caught.replace("{P}", player.getName());
		caught = caught.replace("{B}", getBot().getName());
		caught = caught.replace("{T}", getTime());
		caught = caught.replace("{D}", getDate());
		caught = caught.replace("{ST}", player.getWorld().getTime()+"");
		caught = caught.replace("{DT}", getTimeDescription());
		caught = caught.replace("{SDT}", getTimeDescription(player.getWorld()));
		caught = "<"+getBot().getDisplayName()+"\u00a7f> " + caught;
		return caught;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Only operators may use /bot; returning false with no arguments makes the server show
		// usage.
		if (cmd.getName().toLowerCase().equals("bot") && sender.isOp()) {
			
			if(args.length == 0) {return false;}
			
			return botCommand(sender, cmd, commandLabel, args);
			
		} else if (cmd.getName().toLowerCase().equals("breload") && sender.isOp()) {
			// Saves first so ranks set since the last save reach the database before it is read
			// back.
			botInfo.saveUsers(getConfiguration());
			loadBotInformation();
			return true;
			
		} else if (cmd.getName().toLowerCase().equals("me") && (sender instanceof Player)) {
			if(args.length == 0) {return false;}

			Player player = (Player) sender;
			
			String outText = "";
			int i = 0;
			// Joins the arguments with single spaces; the loop leaves i at the last index, which
			// is appended without a trailing space.
			for (i = 0; i < (args.length-1); i++){
				outText = outText + args[i] + " ";
			}

			outText = outText+args[i];
		
			String caught = getBot().getActionCatch(outText);
			
			if (caught != null) {
				String response = botParse(caught, player);
				// The emote is broadcast before the bot's reply in both branches.
				getServer().broadcastMessage("* " + player.getDisplayName()+"\u00a7f " +outText);
				getServer().broadcastMessage(response);
			} else {
			getServer().broadcastMessage("* " + player.getDisplayName()+"\u00a7f " +outText);
			}
			return true;
		} else {
		return false; 
		}
	}

	/**
	 * Handles "/bot -friend <player> <rank>" (or -fr). The player must be online and the rank a
	 * number from 0 to 4, and it is stored under the player's current name.
	 */
	private boolean botCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		
		if (!(args[0].equalsIgnoreCase("-friend") || args[0].equalsIgnoreCase("-fr"))) {
			return false;
		}
		
		if (args.length != 3) {
			sender.sendMessage("Missing command parameters.");
			return false;
		}
		
		int newValue;
		try{newValue = Integer.parseInt(args[2]);}
		catch(NumberFormatException e) {sender.sendMessage("That's not a number.");return false;}	
	
		if (!(newValue < Rank.UNKNOWN.rank || newValue > Rank.OWNER.rank)) {
			
			
			Player p = getServer().getPlayer(args[1]);
            
            if (p == null) {
            	sender.sendMessage("No such player in server.");
            	return false;
            }
            
            String name = p.getName();
            
            sender.sendMessage("Adding "+ name+ " at "+newValue );
            
			// A null result means the name had no rank before.
			Integer result = botInfo.modifyPlayerRank(name, newValue);
			
			if(result == null){
				sender.sendMessage("New user " + name + " in bot's known users added at rank " + Rank.intToRank(newValue));
			}else  {
				sender.sendMessage("User "+ name+"'s value modified from " + Rank.intToRank(result) + " to " + Rank.intToRank(newValue));
			}
	        return true;
		} else {
			sender.sendMessage("Not within 0 or 4");
			return false;	
		}
	}
	

	/**
	 * World ticks below 6000 give Morning, below 12000 Afternoon, otherwise Evening.
	 */
	private String getTimeDescription(World world) {
		
		long time = world.getTime();
		
		if (time < 6000) { return "Morning";}
		else if(time < 12000){ return "Afternoon";}
		else { return "Evening";}
	}
	
	/**
	 * Uses the local hour: 6-11 is Morning, 12-18 Afternoon, the rest Evening; 18:30 gives hour 18
	 * and so Afternoon.
	 */
	private String getTimeDescription() {
		
		Calendar cal = Calendar.getInstance();
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		

		int hour = Integer.parseInt(sdf.format(cal.getTime()));
		

		if(hour < 6 || hour > 18) {
			return "Evening";
		} else {
			if(hour >= 6 && hour < 12) {
			return "Morning";	
			}else {
				return "Afternoon";
			}
		}
	}
		
	
	private String getTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(cal.getTime());
	}
	
	private String getDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(cal.getTime());

	}
}
