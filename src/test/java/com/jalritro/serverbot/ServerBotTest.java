/*
 * Tests ServerBot end to end through org.bukkit.Server from the stubs folder: each test writes
 * config.yml into a temporary folder, enables the plugin with the plugin.yml on the test
 * classpath, feeds console lines and compares everything the server printed. The helpers must run
 * in order: writeConfig comes before start, because enabling reads the file. run clears the
 * captured output first, so it returns only the lines printed for that batch. Calling start again
 * builds a new server and plugin over the same folder, so config.yml and the users.db it names
 * carry over; the restart tests rely on this.
 */
package com.jalritro.serverbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives ServerBot as the stand-in server loads it: console lines in, broadcasts and messages out.
 */
public class ServerBotTest {
	/**
	 * Prefix of every line the bot broadcasts; its colour code is the color value written by
	 * writeConfig, and it holds the bot name, so it no longer fits once a test renames the bot.
	 */
	private static final String BOT = "<\u00a7aServerBot\u00a7f> ";
	/**
	 * Usage line the console gets each time the bot command is refused, with the newline that
	 * println adds.
	 */
	private static final String USAGE = "[Console] /bot -friend <player> <0-4>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Collects all server output through an auto-flushing PrintStream, so nothing is left buffered
	 * when run reads it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private ServerBot plugin;

	@Before
	public void setUp() throws Exception {
		// Every test starts with the default name, so BOT matches the bot's lines unless a test
		// rewrites the config.
		writeConfig("ServerBot");
		start();
	}

	private void writeConfig(String name) throws Exception {
		// Placeholders as the last test shows them: {P} is the player, {B} the bot name, {ST} the
		// world time in ticks and {SDT} its time-of-day band; db-file-name points inside the
		// temporary folder, so each test starts with an empty database.
		Files.writeString(new File(folder.getRoot(), "config.yml").toPath(), "bot:\n name: " + name + "\n color: a\n"
				+ " action:\n  'pats {P} on the head': [pats, head]\n"
				+ " spoken:\n  'hi {P}, I am {B}': [hello]\n  '{P} {B} {ST} {SDT}': [time]\n"
				+ " other:\n  'hello op {P}': playerjoinop\n  'hello friend {P}': playerjoinfriend\n"
				+ "  'bye op {P}': playerleaveop\n  'bye friend {P}': playerleavefriend\n"
				+ "  '{P} full': playerkickfull\n  '{P} banned': playerkickbanned\n  '{P} kicked': playerkickother\n"
				+ "db-file-name: " + new File(folder.getRoot(), "users.db") + "\n");
	}

	private void start() throws Exception {
		server = new Server(new PrintStream(out, true));
		plugin = new ServerBot();
		// The description supplies the command table that Server.command looks commands up in, so
		// both /bot and /breload must be declared there.
		server.enable(plugin, new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")), folder.getRoot());
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	@Test
	public void enableReadsConfigAndRanks() throws Exception {
		// The first start created the users table; this row gives Alice value 2, which the
		// greeting below shows as FRIEND after a restart.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(folder.getRoot(), "users.db"))) {
			conn.createStatement().executeUpdate("INSERT INTO users VALUES ('Alice', 2);");
		}
		start();
		assertEquals(BOT + "hello friend Alice\n", run("join Alice"));
		// The quit prints nothing, so Alice is still KNOWN after /breload and the row is not read
		// back into the ranks.
		assertEquals("[Console] Adding Alice at 1\n[Console] User Alice's value modified from FRIEND to KNOWN\n",
				run("/bot -fr Alice 1", "/breload", "quit Alice"));
	}

	@Test
	public void disableWritesRanksAboveZero() throws Exception {
		// Alice gets 2 and Bob 0 before shutdown; after the restart only Alice is remembered, and
		// Bob is still a new user, so rank 0 is not written.
		run("join Alice", "join Bob", "/bot -fr Alice 2", "/bot -fr Bob 0");
		// onDisable writes the ranks; start then reads them back from the same database file.
		server.disable();
		start();
		assertEquals(BOT + "hello friend Alice\n", run("join Alice"));
		assertEquals("[Console] Adding Bob at 1\n[Console] New user Bob in bot's known users added at rank KNOWN\n",
				run("join Bob", "/bot -fr Bob 1"));
	}

	@Test
	public void botFriendAddsThenModifies() {
		run("join Alice");
		// 'ali' reaches Alice through the server's prefix lookup; the first change reports a new
		// user, the second reports a change from FRIEND.
		assertEquals("[Console] Adding Alice at 2\n[Console] New user Alice in bot's known users added at rank FRIEND\n",
				run("/bot -fr ali 2"));
		assertEquals("[Console] Adding Alice at 3\n[Console] User Alice's value modified from FRIEND to ADMIN\n",
				run("/bot -friend Alice 3"));
	}

	@Test
	public void botRefusesBadParameters() {
		run("join Alice");
		// A bare /bot and an unknown flag such as -foe get only the usage, with no reason line.
		assertEquals(USAGE, run("/bot"));
		assertEquals("[Console] Missing command parameters.\n" + USAGE, run("/bot -fr Alice"));
		assertEquals("[Console] That's not a number.\n" + USAGE, run("/bot -fr Alice friend"));
		// Both edges are refused: 5 is above 4 and -1 is below 0, and each refusal prints its
		// reason and then the usage.
		assertEquals("[Console] Not within 0 or 4\n" + USAGE + "[Console] Not within 0 or 4\n" + USAGE,
				run("/bot -fr Alice 5", "/bot -fr Alice -1"));
		assertEquals("[Console] No such player in server.\n" + USAGE, run("/bot -fr Bob 2"));
		assertEquals(USAGE, run("/bot -foe Alice 2"));
		// Alice is not an op, so her own /bot is refused with the usage sent to her; her quit adds
		// nothing because she has no rank.
		assertEquals("[Alice] /bot -friend <player> <0-4>\n", run("chat Alice /bot -fr Alice 4", "quit Alice"));
	}

	@Test
	public void breloadByAnOpReadsTheChangedConfig() throws Exception {
		// The file now names the bot Robo, but nothing reloads until an op asks; Alice's /breload
		// is refused, so her greeting passes as plain chat.
		writeConfig("Robo");
		assertEquals("[Alice] /breload\n<Alice> hello Robo\n", run("join Alice", "chat Alice /breload", "chat Alice hello Robo"));
		// A caught line is printed with a colour code after the name, unlike plain chat, and the
		// bot's reply follows under its new name.
		assertEquals("<Alice\u00a7f> hello Robo\n<\u00a7aRobo\u00a7f> hi Alice, I am Robo\n", run("/breload", "chat Alice hello Robo"));
		// A config with no catch sections: after the reload the same line is no longer answered.
		Files.writeString(new File(folder.getRoot(), "config.yml").toPath(),
				"bot:\n name: Robo\n color: a\ndb-file-name: " + new File(folder.getRoot(), "users.db") + "\n");
		assertEquals("<Alice> hello Robo\n", run("/breload", "chat Alice hello Robo"));
	}

	@Test
	public void meIsBroadcastWithTheBotsResponse() {
		// Only the first line has both catch words, pats and head, so only it gets a reply; the
		// other lines are still broadcast, and the last one has no keyword at all.
		assertEquals("* Op1\u00a7f pats ServerBot on the head\n" + BOT + "pats Op1 on the head\n* Op1\u00a7f pats ServerBot\n"
				+ "* Op1\u00a7f ServerBot\n",
				run("join Op1", "chat Op1 /me pats ServerBot on the head", "chat Op1 /me pats ServerBot", "chat Op1 /me ServerBot"));
	}

	@Test
	public void chatCaughtIsRepliedToAndOtherChatPasses() {
		// The chat must hold a catch word (hello) as well as the bot name; the name alone passes
		// untouched.
		assertEquals("<Op1\u00a7f> hello ServerBot\n" + BOT + "hi Op1, I am ServerBot\n<Op1> hello all\n<Op1> ServerBot\n",
				run("join Op1", "chat Op1 hello ServerBot", "chat Op1 hello all", "chat Op1 ServerBot"));
	}

	@Test
	public void opsAndFriendsAreGreetedOnJoinAndQuit() {
		run("join Alice", "/bot -fr Alice 2", "quit Alice");
		// Alice's rank from the earlier run survives her quit; Op1 joins as an op, and Bob, who
		// has no rank, joins and leaves without a line.
		assertEquals(BOT + "hello op Op1\n" + BOT + "hello friend Alice\n" + BOT + "bye friend Alice\n" + BOT + "bye op Op1\n",
				run("join Op1 op", "join Alice", "join Bob", "quit Bob", "quit Alice", "quit Op1"));
	}

	@Test
	public void refusedLoginsAreAnnounced() {
		// Each refused login result maps to its own catch: full, banned and other.
		assertEquals(BOT + "Bob full\n" + BOT + "Bob banned\n" + BOT + "Bob kicked\n",
				run("login Bob full", "login Bob banned", "login Bob other"));
	}

	@Test
	public void writtenActionCatchAndRanks() {
		// A catch added at run time works at once, with no reload.
		plugin.getBot().writeActionCatch("hugs", "", "hugs {P} back");
		assertEquals("* Op1\u00a7f hugs ServerBot\n" + BOT + "hugs Op1 back\n", run("join Op1", "chat Op1 /me hugs ServerBot"));
		assertEquals(Rank.FRIEND, Rank.getRank("friend"));
		// A lower-case rank name is accepted; an unknown one throws IllegalArgumentException with
		// this message.
		assertEquals("No such rank found.", assertThrows(IllegalArgumentException.class, () -> Rank.getRank("boss")).getMessage());
	}

	@Test
	public void placeholdersTakePlayerBotAndWorldTime() {
		run("join Op1");
		// The pairs pin the band edges: 5999 is still Morning, 6000 is already Afternoon, and
		// 12000 is Evening, while {ST} prints the raw tick count.
		for (String[] band : new String[][] { { "5999", "Morning" }, { "6000", "Afternoon" }, { "12000", "Evening" } }) {
			assertEquals("<Op1\u00a7f> time ServerBot\n" + BOT + "Op1 ServerBot " + band[0] + " " + band[1] + "\n",
					run("time " + band[0], "chat Op1 time ServerBot"));
		}
	}
}
