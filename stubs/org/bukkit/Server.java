// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names, hands it players, events,
// commands and game time, and prints what players and the console get. Driven from its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final Set<String> banned = new HashSet<String>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender(this, "console");
	private final JavaPlugin plugin;

	/** Enables the plug-in whose plugin.yml is on the class path, with its data in folder/plugins/NAME. */
	@SuppressWarnings("unchecked")
	public Server(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		Map<String, Map<String, String>> named = (Map<String, Map<String, String>>) description.get("commands");
		for (Map.Entry<String, Map<String, String>> command : named.entrySet()) {
			commands.put(command.getKey(), new Command(command.getKey(), command.getValue().get("usage")));
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onEnable();
	}

	/** Reads console lines from standard input until it ends. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.console(line);
			} catch (RuntimeException e) {
				server.print("Error: " + e);
			}
		}
	}

	/** join NAME, quit NAME, op NAME, wait SECONDS, /command args, NAME /command args or NAME click SLOT. */
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].startsWith("/")) {
			dispatch(console, words);
		} else if (words[0].equals("join")) {
			join(words[1]);
		} else if (words[0].equals("quit")) {
			leave(players.get(words[1]));
		} else if (words[0].equals("op")) {
			ops.add(words[1]);
		} else if (words[0].equals("wait")) {
			scheduler.advance(Integer.parseInt(words[1]) * 20L);
		} else if (words.length > 1 && players.containsKey(words[0])) {
			Player player = players.get(words[0]);
			if (words[1].equals("click")) {
				pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
			} else {
				dispatch(player, Arrays.copyOfRange(words, 1, words.length));
			}
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage());
		}
	}

	private void join(String name) {
		if (banned.contains(name)) {
			print(name + " may not join: banned");
			return;
		}
		Player player = new Player(this, name);
		players.put(name, player);
		print(name + " joined");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void leave(Player player) {
		players.remove(player.getName());
		print(player.getName() + " left");
		pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	public void print(String line) {
		out.println(line.replaceAll("\u00A7.", ""));
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	void setBanned(String name, boolean ban) {
		if (ban ? banned.add(name) : banned.remove(name)) {
			print(name + (ban ? " is banned" : " is unbanned"));
		}
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(this, name);
	}

	/**
	 * Only online players get the message here; Bukkit's broadcast also reaches the console.
	 */
	public void broadcastMessage(String message) {
		for (Player player : getOnlinePlayers()) {
			player.sendMessage(message);
		}
	}

	public Inventory createInventory(Player owner, int size, String title) {
		// Only the 54-slot cap is checked here; Bukkit also refuses a size that is not a multiple
		// of 9.
		if (size > 54) {
			throw new IllegalArgumentException("An inventory holds at most 54 slots");
		}
		return new Inventory(title, size);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
