// Stand-in for the Bukkit API: a plug-in's server, logger, data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private Server server;
	private Logger logger;
	private File configFile;
	private FileConfiguration config;

	public final void init(final Server server, final String name, File dataFolder) {
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
		this.logger = new Logger(name, null) {
			@Override
			public void log(LogRecord record) {
				server.print("[" + name + "] " + record.getMessage());
			}
		};
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** Copies the jar's config.yml to the data folder unless one is there. */
	public void saveDefaultConfig() {
		try {
			if (!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void reloadConfig() {
		try {
			config = new FileConfiguration(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * getConfig gives null until reloadConfig has run, unlike Bukkit, which loads the file on the
	 * first call.
	 */
	public FileConfiguration getConfig() {
		return config;
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
