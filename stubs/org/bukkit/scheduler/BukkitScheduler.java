// Stand-in for the Bukkit API: runs tasks on game time, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private long tick;
	private int ids;

	public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		BukkitTask scheduled = new BukkitTask(task, tick + delay);
		tasks.add(scheduled);
		return scheduled;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		runTaskLater(plugin, task, delay);
		return ++ids;
	}

	/** Lets the ticks pass, running each task that falls due and is not cancelled. */
	public void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (BukkitTask scheduled : new ArrayList<BukkitTask>(tasks)) {
				if (scheduled.due <= tick) {
					tasks.remove(scheduled);
					if (!scheduled.cancelled) {
						scheduled.task.run();
					}
				}
			}
		}
	}
}
