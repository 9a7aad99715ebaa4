// Stand-in for the Bukkit API: a task waiting for its tick.
package org.bukkit.scheduler;

public class BukkitTask {
	final Runnable task;
	final long due;
	boolean cancelled;

	BukkitTask(Runnable task, long due) {
		this.task = task;
		this.due = due;
	}

	public void cancel() {
		cancelled = true;
	}
}
