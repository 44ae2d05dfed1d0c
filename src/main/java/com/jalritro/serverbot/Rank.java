/*
 * Orders player ranks from 0 to 4 and converts between them and names or stored numbers.
 */
package com.jalritro.serverbot;

/**
 * Rank ENUM
 */
public enum Rank {
	UNKNOWN(0),
	KNOWN(1),
	FRIEND(2),
	ADMIN(3),
	OWNER(4);
	
	public final int rank;
	
	private Rank(int id) {
		this.rank = id;
	}
	
	/**
	 * Matches the constant name ignoring case, so "friend" gives FRIEND.
	 */
	public static Rank getRank(String s) {
		try {
			return Rank.valueOf(s.toUpperCase());
		} catch (IllegalArgumentException ex) {
			throw new IllegalArgumentException("No such rank found.", ex);
		}

	}	

/**
 * Returns null for numbers outside 0 to 4.
 */
public static Rank intToRank(int id) {
		   for(Rank r: Rank.values()) {
		      if(r.rank == id){
		         return r;
		      }
		   }
		   return null;
		}
}
