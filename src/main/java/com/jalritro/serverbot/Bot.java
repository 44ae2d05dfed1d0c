/*
 * Holds one chat bot's name, colour, trigger tables and player ranks. loadCatches fills three
 * trigger tables from configuration, while loadUsers and saveUsers move the name-to-rank map to
 * and from an SQLite file. The get...Catch methods test chat text against those tables and return
 * the matching configuration key, which callers use as the reply text. The name must be set before
 * getActionCatch or getSpokenCatch is called, since both search and split on it.
 */
package com.jalritro.serverbot;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.util.config.Configuration;

/**
 * Bot Object
 */
public class Bot {

	private String name;
	private String color;

	/**
	 * Keys are two-element arrays {text before the name, text after the name} and values are the
	 * configuration key. Arrays hash by identity, so an entry is only found again through the same
	 * array instance taken from keySet.
	 */
	private Map<String[], String> actionCatches = new HashMap<String[], String>();
	private Map<String[], String> spokenCatches = new HashMap<String[], String>();
	/**
	 * Maps a configured trigger value to its configuration key; getOtherCatch matches when the
	 * caller string contains the value.
	 */
	private Map<String, String> otherCatches = new HashMap<String, String>();
	/**
	 * Player name to numeric rank as in Rank.rank, filled from the database and by
	 * modifyPlayerRank.
	 */
	private Map<String, Integer> knownUsers = new HashMap<String, Integer>();

	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		// Only a value that is exactly one hexadecimal digit, such as "b", is stored; any other
		// value leaves the colour as it was.
		if(!color.matches("[0-9a-fA-F]")) { return;}
		this.color = color.toLowerCase();
	}
	
	public String getActionCatch(String caughtText) {
		// Drops any "/me " so only the emote text is matched.
		caughtText = caughtText.replace("/me ", "");

		if(!caughtText.contains(name)) {return null;}

		// Splits around the bot name, used as a regex, and drops trailing empty parts: with name
		// "Bot", "waves at Bot" gives ["waves at "], and "Bot" alone gives an empty array, which
		// the next line turns into [""].
		String[] split = caughtText.split(name);
		if (split.length == 0) { split = new String[] {""}; }
		

		String[] caughtKey = null;
	    // Picks a catcher whose before-text occurs before the name; an empty before-text matches
	    // anything, and with several matches the last in HashMap iteration order wins.
	    for (String[] catcher : actionCatches.keySet()) {
    		if (split[0].contains(catcher[0])){
    			caughtKey = catcher;
    		}
        }

		if(caughtKey == null) { return null; }
		
		// With nothing after the name, the catcher's after-text must be empty; with text after it,
		// that text must contain the after-text. Example: "pokes Bot!" gives ["pokes ", "!"] and
		// matches {"pokes", "!"}. A name appearing twice gives three parts and no match.
		if(	((split.length == 1) && (caughtKey[1] == null || caughtKey[1].equals(""))) || 
			((split.length == 2) && (split[1].contains(caughtKey[1])))) {
			
			 return actionCatches.get(caughtKey);
		} else {
		
			return null;
		}
		
	}
	
	/**
	 * Same matching as getActionCatch, applied to plain chat against spokenCatches, without
	 * removing a "/me " prefix.
	 */
	public String getSpokenCatch(String caughtText) {
		
		if(!caughtText.contains(name)) {return null;}
				
		String[] split = caughtText.split(name);
		if (split.length == 0) { split = new String[] {""}; }
		
		String[] caughtKey = null;
		for (String[] catcher : spokenCatches.keySet()) {
    		if (split[0].contains(catcher[0])){
    			caughtKey = catcher;
    		}
        }

		if(caughtKey == null) { return null; }
		
		if(	((split.length == 1) && (caughtKey[1] == null || caughtKey[1].equals(""))) || 
				((split.length == 2) && (split[1].contains(caughtKey[1])))) {
				
				 return spokenCatches.get(caughtKey);
			} else {
			
				return null;
			}
	}
	
	/**
	 * Returns the key of the other-catch whose value occurs inside caller, or null; the last match
	 * in iteration order wins.
	 */
	public String getOtherCatch(String caller) {
		
		String caughtKey = null;
		for (String catcher : otherCatches.keySet()) {
    		if (caller.contains(catcher)){
    			caughtKey = catcher;
    		}
        }
		
		
		if(caughtKey == null) { return null; }
		
		return otherCatches.get(caughtKey);
	}
	
	public void writeActionCatch(String before, String after, String response) {
		// A null after-text is stored as empty so the match methods' single-part rule accepts it.
		actionCatches.put(new String[] {before, after == null ? "" : after}, response);
	}

	public String getDisplayName() {
		// Prefixes the section-sign colour code so chat shows the name in the set colour.
		return "\u00a7"+color+name;
	}

	/**
	 * Rebuilds all three tables. Each entry under bot.action and bot.spoken is a list whose first
	 * item is the before-text and second the after-text, stored against its own key.
	 */
	public void loadCatches(Configuration config) {
		actionCatches.clear();
		spokenCatches.clear();
		otherCatches.clear();
		
		List<String> actionKeys = config.getKeys("bot.action");
		if (actionKeys != null) {
		for (String s : actionKeys ) {
			
			List<String> values = config.getStringList("bot.action."+s, null);
			
			if (values != null) {
			Object[] parts = values.toArray();
			// At least two slots so insert[1] exists even for an empty or one-item list; null
			// items become empty strings.
			String[] insert = new String[Math.max(parts.length, 2)];
			for (int i = 0 ; i < parts.length; i++) {
				if(parts[i] == null) {
					insert[i] = "";
				} else {
					insert[i] = parts[i].toString();
				}
			}
			if(insert[1] == null) { insert[1] = ""; }

			// Only lists of exactly two items are kept; longer lists are dropped.
			if (insert != null && insert.length == 2) {
				actionCatches.put(insert, s);
			}
		}
		}
		}
		
		List<String> spokenKeys = config.getKeys("bot.spoken");
		if (spokenKeys != null) {
		for (String s : spokenKeys ) {
			
			List<String> values = config.getStringList("bot.spoken."+s, null);
			
			if (values != null) {
			Object[] parts = values.toArray();
			String[] insert = new String[Math.max(parts.length, 2)];
			for (int i = 0 ; i < parts.length; i++) {
				if(parts[i] == null) {
					insert[i] = "";
				} else {
					insert[i] = parts[i].toString();
				}
			}
			if(insert[1] == null) { insert[1] = ""; }

			if (insert != null && insert.length == 2) {
				spokenCatches.put(insert, s);
			}
		}
		}
		}
		
		List<String> otherKeys = config.getKeys("bot.other");
		if (otherKeys != null) {
		for (String s : otherKeys ) {
			
			String value = config.getString("bot.other."+s, null);
			if (value != null) {
				otherCatches.put(value, s);
			}
		}
		}
	}

	/**
	 * Reads every row of the users table into knownUsers, creating the table if absent; rows are
	 * added over existing entries rather than replacing the map. Errors are printed and otherwise
	 * ignored.
	 */
	public void loadUsers(Configuration config) {

		try {
			Class.forName("org.sqlite.JDBC");       //create and ensure existence of db
			Connection conn = DriverManager.getConnection("jdbc:sqlite:"+ config.getString("db-file-name","users.db"));
			Statement stat = conn.createStatement();
			stat.executeUpdate("CREATE TABLE IF NOT EXISTS users (name, rank);");
			
		ResultSet rs = stat.executeQuery("SELECT * FROM users;");
		while (rs.next()) {
		knownUsers.put(rs.getString("name"), rs.getInt("rank"));
		}
		rs.close();
		conn.close();
		
		
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	

	public void saveUsers(Configuration config) {

		try{
			Class.forName("org.sqlite.JDBC");          //create and ensure existence of db
			Connection conn =
				DriverManager.getConnection("jdbc:sqlite:"+ config.getString("db-file-name","users.db"));
			Statement stat = conn.createStatement();
			
			// Rewrites the table from scratch so removed or changed ranks leave no stale rows.
			stat.executeUpdate("DROP TABLE IF EXISTS users;");
			stat.executeUpdate("CREATE TABLE users (name, rank);");
		PreparedStatement prep = conn.prepareStatement("INSERT INTO users VALUES (?, ?);");

		for (String s : knownUsers.keySet()) {
			// Users at rank 0 are not stored.
			if ( knownUsers.get(s) == Rank.UNKNOWN.rank) {continue;}
			prep.setString(1, s);
			prep.setInt(2,knownUsers.get(s));
			prep.addBatch();
		}
		
		// The batch runs as one transaction; switching auto-commit back on commits it.
		conn.setAutoCommit(false);
		prep.executeBatch();
		conn.setAutoCommit(true);
		conn.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer modifyPlayerRank(String name, int modifiedRank) {
		// Returns the previous rank, or null when the name was new.
		return knownUsers.put(name, modifiedRank);
	}

	public Integer getPlayerRank(String name) {
		// Null when the player has no stored rank.
		return knownUsers.get(name);
	}
	
}
