/*
 * Process-wide registry of connection pools, one per DatabaseConfig instance matched by identity.
 * Each Pool caps concurrent users at the config's ThreadCount, at least 1. getDatabase blocks
 * until a slot is free, counts it, and reuses an unoccupied Database or creates one;
 * Database.close gives the slot back through addCount(-1). shutdown closes everything and ends any
 * waiting.
 */
package com.tools.database;

import java.util.ArrayList;

public class DatabasePool {
	private static DatabasePool instance = null;

	public static synchronized DatabasePool get() {
		if (null == instance) {
			instance = new DatabasePool();
		}
		return instance;
	}

	public static void shutdown() {
		if(null !=instance){
			for (Pool p : instance.pools) {
				p.colse();
			}
			instance.pools.clear();
			instance.isShutdown = true;
		}		
	}
	
	private ArrayList<Pool> pools = new ArrayList<Pool>();

	public synchronized Database getDatabase(DatabaseConfig config) {

		for (Pool p : pools) {
			if (p.config == config) {
				return p.getDatabase();
			}
		}

		Pool p = new Pool(this, config);
		synchronized (pools) {
			pools.add(p);
		}
		return p.getDatabase();
	}

	public void close() {
		for (Pool p : pools) {
			p.colse();
		}
		pools.clear();
	}

	static class Pool {
		DatabasePool databasePool = null;
		DatabaseConfig config = null;
		ArrayList<Database> datas = new ArrayList<Database>();
		Integer count = 0;
		int maxCount = 1;

		public Pool(DatabasePool databasePool, DatabaseConfig config) {

			this.databasePool = databasePool;
			this.config = config;

			// read pool count
			this.maxCount = config.ThreadCount().get();
			if (this.maxCount <= 0) {
				this.maxCount = 1;
			}
		}

		public int getCount() {
			synchronized (datas) {
				return count;
			}
		}

		public void addCount(int count) {
			synchronized (datas) {
				this.count += count;
				System.out.println(config.TableName().get() + " 计数 " + count + "   " + this.count);
			}
		}

		public void colse() {
			for (Database database : datas) {
				database.closeStatement();
				database.closeConnection();
			}
		}

		public Database getDatabase() {
			synchronized (this) {
				// Polls every 50 ms, and wait releases this pool's lock in between; after shutdown
				// the cap is ignored.
				while (getCount() >= maxCount && !databasePool.isShutdown) {
					try {
						wait(50);
					} catch (Exception e) {

					}
				}
				addCount(1);
				return getData();
			}
		}

		private Database getData() {
			for (Database data : datas) {
				if (!data.isOccupy()) {
					return data;
				}
			}

			// A new instance is marked occupied directly, since it is not claimed through
			// isOccupy.
			Database database = config.getDatabase();
			database.setThread(true);
			database.setOccupy(true);
			database.setPool(this);
			datas.add(database);
			return database;
		}
	}

	private boolean isShutdown = false;
}
