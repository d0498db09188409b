/*
 * Polls the board for realtime data on one background thread. Each cycle sends a request, sleeps
 * 1000/frameRate ms, then waits in 10 ms steps, at most 40, until the current frame's regDate
 * changes. pause(true) makes the loop block on the thread object after its cycle, and pause(false)
 * wakes it.
 */
package com.quaranor.bgc.service;

import com.quaranor.bgc.object.RealtimeData;

import java.util.Date;

import org.apache.log4j.Logger;

public class RealtimeDataThread {
	static final Logger logger = Logger.getLogger(RealtimeDataThread.class.getName());
	
	private static Integer frameRate;
	private static Thread thread = null;
	
	private static volatile boolean paused = false;
	
	public static void start(int rate) {
		if (thread != null) {
			thread.interrupt();
		}
		
		logger.info("Starting realtime data thread..");
		
		// The rate must be above 0 because the loop divides by it, and a rate of 25 gives a 40 ms
		// sleep; it is reread each cycle, so setFrameRate takes effect on the next sleep.
		frameRate = rate;
		thread = (new Thread() {
			public void run() {
				Thread.currentThread().setName("RealtimeData");
				
				while (!isInterrupted()) {
					SerialCommandProcessor.sendCommand(new SerialCommand(SerialCommand.CMD_REALTIME_DATA));
					
					Date lastDate = RealtimeData.getRealtimeData().regDate;
					
					try {
						Thread.sleep(1000 / frameRate);
						
						int cnt = 40;
						while (RealtimeData.getRealtimeData().regDate.equals(lastDate) && (cnt-- > 0)) {
							logger.info("No response, waiting 10ms..");
							Thread.sleep(10);
						}
						
						// wait() here runs on the thread object itself, the same monitor that
						// pause notifies.
						synchronized(thread) {
							while (paused) {
								wait();
							}
						}
					} catch (InterruptedException ignore) {
						break;
					}
				}
				
				logger.info("thread finished.");
			}
		});
		
		thread.start();
	}
	
	public static void stop() {
		logger.info("Finishing realtime data thread..");
		
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	public static void setFrameRate(int rate) {
		frameRate = rate;
	}
	
	public static void pause(boolean state) {
		paused = state;
		
		if ((thread != null) && !paused) {
			synchronized(thread) {
				thread.notify();
			}
		}
	}
}
