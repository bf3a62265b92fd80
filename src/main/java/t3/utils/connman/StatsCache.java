/*
 * Caches one future per database or collection for the dbStats and collStats commands, run through
 * the owning ServerConnection on a pool of daemon threads shared by every cache. The first request
 * for a key starts the fetch; later requests get the same future, finished or not, until an
 * invalidate call removes it and the next request starts a new fetch. Each fetch also records how
 * long the command took, which the waiting variant returns beside the result.
 */
package t3.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import app.utils.document.Document2;
import t3.utils.mongo.DocumentConverter;

/**
 * The statistics (dbStats, collStats) of the databases and collections of a connection, fetched in the background
 * once and kept until invalidated.
 */
public class StatsCache {

	/**
	 * Shared by all caches; its daemon threads, named stats-0, stats-1 and so on, do not keep the
	 * JVM alive, and the pool grows as needed.
	 */
	private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
			Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("stats-%d").setDaemon(true).build()));

	private final ServerConnection connection;
	/**
	 * Keyed by the database name for dbStats and by "database.collection" for collStats; a failed
	 * future stays here until invalidated, so the same failure comes back on every request.
	 */
	private final Map<String, ListenableFuture<Document2>> stats = new ConcurrentHashMap<>();
	private final Map<String, Integer> latencies = new ConcurrentHashMap<>();

	StatsCache(ServerConnection connection) {
		this.connection = connection;
	}

	public ListenableFuture<Document2> getDatabaseStats(String database) {
		return stats.computeIfAbsent(database, key -> fetch(key, database, new Document("dbStats", 1)));
	}

	public ListenableFuture<Document2> getCollectionStats(String database, String collection) {
		return stats.computeIfAbsent(database + "." + collection,
				key -> fetch(key, database, new Document("collStats", collection)));
	}

	/**
	 * Waits for a collection's statistics.
	 *
	 * @return the statistics and how many milliseconds the server took for them; null when they are not there
	 *         within the timeout or cannot be had
	 */
	public Pair<Document2, Integer> getCollectionStats(String database, String collection, long timeoutMillis) {
		try {
			Document2 result = getCollectionStats(database, collection).get(timeoutMillis, TimeUnit.MILLISECONDS);
			// A timeout leaves the fetch running and its future in the cache, so a later call can
			// still pick up the result.
			return new Pair<>(result, latencies.getOrDefault(database + "." + collection, 0));
		} catch (ExecutionException | TimeoutException e) {
			Logger.debug(e, "No statistics for {}.{}", database, collection);
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread still sees the interruption.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public void invalidateDatabaseStats(String database) {
		stats.remove(database);
	}

	public void invalidateCollectionStats(String database, String collection) {
		stats.remove(database + "." + collection);
	}

	private ListenableFuture<Document2> fetch(String key, String database, Document command) {
		return EXECUTOR.submit(() -> {
			long start = System.nanoTime();
			Document result = connection.getDatabase(database).runCommand(command);
			// Measures only the command's round trip, truncated to whole milliseconds, and records
			// it before the conversion.
			latencies.put(key, (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
			return DocumentConverter.convert(result);
		});
	}
}
