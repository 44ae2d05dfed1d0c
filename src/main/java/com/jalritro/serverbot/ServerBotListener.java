/*
 * Reacts to player events by broadcasting bot replies. Join and quit messages come from the bot's
 * other-catch table, looked up with fixed names that separate operators from players ranked FRIEND
 * or higher; each login result that kicks a player picks its own entry. Chat lines matching a
 * spoken trigger are cancelled and rebroadcast so the bot's reply follows them. Replies use the
 * same placeholder rules as the plugin's own botParse.
 */
package com.jalritro.serverbot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * ServerBot player listener
 */
public class ServerBotListener extends PlayerListener {
	private final String TIME_FORMAT = "hh:mm a";
	private final String DATE_FORMAT = "MM-dd-yyyy";	

	private ServerBot parent;
	private Server server;
	
	public ServerBotListener(ServerBot serverBot) {
		super();
		this.parent = serverBot;
		// The server is cached once, while the bot is fetched from parent on each event so a
		// reload's settings are seen.
		this.server = serverBot.getServer();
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
	
public void onPlayerJoin(PlayerJoinEvent event) {		
	
	// Operators take precedence: an operator who also has a friend rank gets only the operator
	// message.
	if(event.getPlayer().isOp()){
		
		// The lookup is repeated for the message; this first call only checks that a matching
		// entry exists.
		if (parent.getBot().getOtherCatch("playerjoinop") != null) {
			
		String message = botParse(parent.getBot().getOtherCatch("playerjoinop"), event.getPlayer());

		server.broadcastMessage(message);
		}
	} else if (isFriend(event.getPlayer())) {
		
		if (parent.getBot().getOtherCatch("playerjoinfriend") != null) {
		String message = botParse(parent.getBot().getOtherCatch("playerjoinfriend"), event.getPlayer());

		server.broadcastMessage(message);
		}
	}
}

public void onPlayerQuit(PlayerQuitEvent event) {	
	
	if(event.getPlayer().isOp()){
		if (parent.getBot().getOtherCatch("playerleaveop") != null) {
			String message = botParse(parent.getBot().getOtherCatch("playerleaveop"), event.getPlayer());
		server.broadcastMessage(message);
		}
	} else if (isFriend(event.getPlayer())) {
		
		if (parent.getBot().getOtherCatch("playerleavefriend") != null) {
			String message = botParse(parent.getBot().getOtherCatch("playerleavefriend"), event.getPlayer());
		server.broadcastMessage(message);
		}
	}
	
}

public void onPlayerChat(PlayerChatEvent event) {
	
	// Leaves lines already cancelled by other listeners alone.
	if(event.isCancelled()) {return;}

	String outText = event.getMessage();
	
	String caught = parent.getBot().getSpokenCatch(outText);
	if (caught != null) {
		// The original line is cancelled and rebroadcast here so it appears before the bot's
		// response.
		event.setCancelled(true);
		String response = botParse(caught, event.getPlayer());
		server.broadcastMessage("<"+event.getPlayer().getDisplayName()+"\u00a7f> "+event.getMessage());

		server.broadcastMessage(response);
		
	}
}

/**
 * Same placeholder rules as ServerBot.botParse, with the bot taken from parent.
 */
private String botParse(String caught, Player player) {
	
	caught = caught.replace("{P}", player.getName());
	caught = caught.replace("{B}", parent.getBot().getName());
	caught = caught.replace("{T}", getTime());
	caught = caught.replace("{D}", getDate());
	caught = caught.replace("{ST}", player.getWorld().getTime()+"");
	caught = caught.replace("{DT}", getTimeDescription());
	caught = caught.replace("{SDT}", getTimeDescription(player.getWorld()));
	caught = "<"+parent.getBot().getDisplayName()+"\u00a7f> " + caught;
	return caught;
	
}

/**
 * Ticks below 6000 are Morning, below 12000 Afternoon, otherwise Evening.
 */
private String getTimeDescription(World world) {
	
	long time = world.getTime();
	
	if (time < 6000) { return "Morning";}
	else if(time < 12000){ return "Afternoon";}
	else { return "Evening";}
}

/**
 * Local hour 6-11 is Morning, 12-18 Afternoon, and any other hour Evening; hour 18 still gives
 * Afternoon.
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
	
public void onPlayerLogin(PlayerLoginEvent event) {	

	
	// Only these three kick results produce a message; an allowed login broadcasts nothing.
	if (event.getResult().equals(PlayerLoginEvent.Result.KICK_FULL)) {
		
		if (parent.getBot().getOtherCatch("playerkickfull") != null) {
			String message = botParse(parent.getBot().getOtherCatch("playerkickfull"), event.getPlayer());
		server.broadcastMessage(message);
		}
	}
	
	else if (event.getResult().equals(PlayerLoginEvent.Result.KICK_BANNED)) {
		
		if (parent.getBot().getOtherCatch("playerkickbanned") != null) {
			String message = botParse(parent.getBot().getOtherCatch("playerkickbanned"), event.getPlayer());
			server.broadcastMessage(message);
		}
	}
	
	else if (event.getResult().equals(PlayerLoginEvent.Result.KICK_OTHER)) {
		
		if (parent.getBot().getOtherCatch("playerkickother") != null) {
			String message = botParse(parent.getBot().getOtherCatch("playerkickother"), event.getPlayer());
		server.broadcastMessage(message);
		}
	}
}

/**
 * A player with no stored rank is not a friend; ranks 2 and up (FRIEND, ADMIN, OWNER) are.
 */
private boolean isFriend(Player player) {
	
	Integer rank = parent.getBot().getPlayerRank(player.getName());
	
	if( rank == null) {return false;}
	
	if(rank >= Rank.FRIEND.rank) { return true;}
	
	return false;
}

}
