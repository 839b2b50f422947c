/*
 * Each test runs target/EasyWelcome.jar on a Server rooted in a fresh temporary folder, feeds it
 * console lines, stops it, and then checks the text printed to the byte buffer and the plug-in's
 * config.yml. Helpers start a server, run a script of lines, give the config path, or build a jar
 * copy with a stricter permission. The jar must be built before these tests run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, run by the stand-in server from the built jar as its console does.
 */
class EasyWelcomeTest
{
	/**
	 * The path is relative to the working directory.
	 */
	private static final File JAR = new File("target/EasyWelcome.jar");

	@TempDir
	Path root;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private Server start(File jar) throws Exception
	{
		// The PrintStream flushes on each println. Log lines, chat and messages all land in the
		// same buffer in the order they happen, so the plug-in's enable output comes first.
		Server server = new Server(root.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
		server.load(jar);
		return server;
	}

	private String run(File jar, String... lines) throws Exception
	{
		Server server = start(jar);
		for (String line : lines)
		{
			server.console(line);
		}
		// stop runs onDisable and detaches the log handler. The buffer is never cleared, so a
		// second run in one test returns the first run's output too.
		server.stop();
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private Path config() throws IOException
	{
		// A test can write config.yml before the plug-in ever starts; the plug-in's folder under
		// plugins/ is named after plugin.yml's name.
		Files.createDirectories(root.resolve("plugins/EasyWelcome"));
		return root.resolve("plugins/EasyWelcome/config.yml");
	}

	/**
	 * The built jar with easywelcome.use for operators only, as an owner may set it in plugin.yml.
	 */
	private File restrictedJar() throws IOException
	{
		Path copy = Files.copy(JAR.toPath(), root.resolve("restricted.jar"));
		// Opening the jar as a zip file system allows plugin.yml to be edited in place; the change
		// is written back when the file system closes.
		try (FileSystem jar = FileSystems.newFileSystem(copy))
		{
			Path yml = jar.getPath("plugin.yml");
			// Every occurrence of "default: true" becomes "default: op", so a player who was not
			// made op fails hasPermission.
			Files.writeString(yml, Files.readString(yml).replace("default: true", "default: op"));
		}
		return copy.toFile();
	}

	@Test
	void enableChecksForUpdatesThenWritesDefaultsAndKeepsOwnerValues() throws Exception
	{
		// Only Message1 is present, so the save must keep it and add every other key from the
		// defaults.
		Files.writeString(config(), "Message1: Hi there\n");
		String out = run(JAR);
		// startsWith pins the order: the update check is logged before Enabled.
		assertTrue(out.startsWith("[INFO] [EasyWelcome] No UpdateURL set, update check skipped.\n[INFO] [EasyWelcome] Enabled!\n"), out);
		String file = Files.readString(config());
		assertTrue(file.startsWith("# ==== EasyWelcome Config ==== #\n"), file);
		for (String line : new String[] {"NewestPlayed: User", "LastPlayed: User", "Broadcast:\n  NewPlayer: true\n  Message: Everybody welcome %newplayer% to the server!", "Message1: Hi there", "Message2: Welcome!", "Message3: Welcome to StoneHollow!", "Message4: Welcome %newplayer% !", "Message5: Hey %lastplayer%"})
		{
			assertTrue(file.contains(line + "\n"), line + " in " + file);
		}
	}

	@Test
	void updateCheckComparesFeedWithOwnVersion() throws Exception
	{
		Path feed = root.resolve("feed");
		// A file URI lets URLConnection read a local file. A first line of 9.9 differs from
		// version 1.0 in plugin.yml.
		Files.writeString(config(), "UpdateURL: " + feed.toUri() + "\n");
		Files.writeString(feed, "9.9\n");
		String out = run(JAR);
		assertTrue(out.contains("[INFO] [EasyWelcome] Version 9.9 is available; this is 1.0.\n[INFO] [EasyWelcome] Enabled!"), out);
		Files.writeString(feed, "1.0\n");
		// The string also holds the first run's output, but only the second run prints "up to
		// date".
		assertTrue(run(JAR).contains("[EasyWelcome] EasyWelcome 1.0 is up to date."));
	}

	@Test
	void unreadableFeedIsWarnedAndEnablingGoesOn() throws Exception
	{
		// Reading the absent file raises FileNotFoundException, an IOException, which the check
		// catches and logs as a warning.
		Files.writeString(config(), "UpdateURL: " + root.resolve("missing").toUri() + "\n");
		String out = run(JAR);
		assertTrue(out.contains("[WARNING] [EasyWelcome] Update check failed: java.io.FileNotFoundException"), out);
		assertTrue(out.contains("[EasyWelcome] Enabled!"), out);
		assertTrue(Files.readString(config()).contains("Message5: Hey %lastplayer%"));
	}

	@Test
	void stopDisables() throws Exception
	{
		assertTrue(run(JAR).endsWith("[INFO] [EasyWelcome] Disabled!\n"));
	}

	@Test
	void numberSaysMessageWithPlaceholdersReplaced() throws Exception
	{
		// At /w 4, Bob is the newest player, so message 4 turns into "Welcome Bob !". After Alice
		// rejoins, /wel, an alias, fills %lastplayer% with Alice.
		String out = run(JAR, "join Alice", "join Bob", "Alice: /w 4", "join Alice", "Bob: /wel 5");
		assertTrue(out.contains("<Alice> Welcome Bob !\n"), out);
		assertTrue(out.contains("<Bob> Hey Alice\n"), out);
	}

	@Test
	void withoutUsePermissionNumberIsRefusedAndInfoSendsNothing() throws Exception
	{
		String out = run(restrictedJar(), "join Alice", "Alice: /w 1", "Alice: /w info");
		assertTrue(out.contains("[to Alice] " + ChatColor.RED + "You do not have permission!\n"), out);
		assertFalse(out.contains("<Alice>"), out);
		assertFalse(out.contains("Newest Player"), out);
	}

	@Test
	void aboutNeedsNoPermission() throws Exception
	{
		// The console line has no player and is refused. It is the last line before Disabled.
		String out = run(restrictedJar(), "join Alice", "Alice: /w about", "/w about");
		assertTrue(out.contains("[to Alice] " + ChatColor.DARK_AQUA + "EasyWelcome\n[to Alice] " + ChatColor.AQUA + "Created by Kestrel92\n"), out);
		assertTrue(out.endsWith("\n" + ChatColor.RED + "Only players can use this command!\n[INFO] [EasyWelcome] Disabled!\n"), out);
	}

	@Test
	void infoShowsNewestAndLastPlayer() throws Exception
	{
		String out = run(JAR, "join Alice", "join Bob", "join Alice", "Bob: /w info");
		assertTrue(out.contains("[to Bob] " + ChatColor.AQUA + "Newest Player: " + ChatColor.DARK_AQUA + "Bob\n[to Bob] " + ChatColor.AQUA + "Last Player: " + ChatColor.DARK_AQUA + "Alice\n"), out);
	}

	@Test
	void reloadRereadsTheFileForAdminsOnly() throws Exception
	{
		Server server = start(JAR);
		server.console("op Alice");
		// The file changes while the plug-in runs, so the loaded config keeps the old Message1
		// until a reload.
		Files.writeString(config(), Files.readString(config()).replace("Message1: Welcome to the server!", "Message1: Edited"));
		server.console("Bob: /w reload");
		server.console("Bob: /w 1");
		server.console("Alice: /w reload");
		server.console("Alice: /w 1");
		server.stop();
		String out = bytes.toString(StandardCharsets.UTF_8);
		assertFalse(out.contains("[to Bob] " + ChatColor.AQUA + "Config Reloaded!"), out);
		// Bob is not op, so his reload is refused and his /w 1 still says the old text.
		assertTrue(out.contains("<Bob> Welcome to the server!\n[to Alice] " + ChatColor.AQUA + "Config Reloaded!\n<Alice> Edited\n"), out);
	}

	@Test
	void syntaxHintForNoOrUnknownArgument() throws Exception
	{
		String hint = ChatColor.RED + "Invalid syntax - /w (1 - 5)\n";
		String out = run(JAR, "Alice: /w", "Alice: /w hello");
		// /w alone prints only the hint, while /w hello prints the name line first and then the
		// hint.
		assertEquals("[to Alice] " + hint + "[to Alice] " + ChatColor.DARK_AQUA + "EasyWelcome " + ChatColor.AQUA + "Created by Kestrel92\n[to Alice] " + hint, out.substring(out.indexOf("[to Alice]"), out.indexOf("[INFO] [EasyWelcome] Disabled!")));
	}

	@Test
	void firstJoinIsRecordedAndBroadcastRepeatJoinIsNot() throws Exception
	{
		String out = run(JAR, "join Alice", "join Bob", "join Alice");
		// Splitting on the phrase gives one more part than there are matches. Two first joins make
		// three parts, and Alice's repeat join adds none.
		assertEquals(2, out.split("Everybody welcome").length - 1, out);
		assertTrue(out.contains(ChatColor.AQUA + "Everybody welcome Bob to the server!\n"), out);
		String file = Files.readString(config());
		assertTrue(file.contains("NewestPlayed: Bob\nLastPlayed: Bob\n"), file);
		// The newest player is listed first.
		assertTrue(file.contains("Played: [Bob, Alice]\n"), file);
	}

	@Test
	void noBroadcastWhenNewPlayerIsFalse() throws Exception
	{
		// Only Broadcast.NewPlayer is set; every other key comes from the defaults.
		Files.writeString(config(), "Broadcast:\n  NewPlayer: false\n");
		String out = run(JAR, "join Alice");
		assertFalse(out.contains("Everybody welcome"), out);
		assertTrue(Files.readString(config()).contains("NewestPlayed: Alice\n"));
	}
}
