import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The update check that onEnable runs first. The config key UpdateURL names the feed, whose first
 * line is the newest version; the check logs whether it differs from the version in plugin.yml.
 * An unset or unreadable feed is only logged, so enabling goes on.
 */
public class Updater
{
	public void check()
	{
		EasyWelcome plugin = EasyWelcome.instance;
		String feed = plugin.getConfig().getString("UpdateURL");
		if (feed == null)
		{
			plugin.logger.info("[EasyWelcome] No UpdateURL set, update check skipped.");
			return;
		}
		String version = plugin.getDescription().getVersion();
		try
		{
			URLConnection connection = new URL(feed).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
			{
				String newest = reader.readLine();
				if (newest == null)
				{
					throw new IOException("the feed is empty");
				}
				newest = newest.trim();
				if (newest.equals(version))
				{
					plugin.logger.info("[EasyWelcome] EasyWelcome " + version + " is up to date.");
				}
				else
				{
					plugin.logger.info("[EasyWelcome] Version " + newest + " is available; this is " + version + ".");
				}
			}
		}
		catch (IOException e)
		{
			plugin.logger.warning("[EasyWelcome] Update check failed: " + e);
		}
	}
}
