/* Stand-in for the Bukkit API's World: the one world of the stand-in server, with its time in ticks. */
package org.bukkit;

public class World {
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
