/*
 * Copies whichever legacy AggregationOptions values are set onto a driver AggregateIterable and
 * returns that same iterable, so calls can be chained.
 */
package t3.utils.mongo.aggregation;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;

/**
 * Applies legacy AggregationOptions to an aggregation of the current driver API.
 */
public final class AggregationUtil {
	private AggregationUtil() {
	}

	public static AggregateIterable<Document> withOptions(AggregateIterable<Document> aggregation, AggregationOptions options) {
		// A null option means unset and leaves the driver default in place.
		if (options.getAllowDiskUse() != null) {
			aggregation.allowDiskUse(options.getAllowDiskUse());
		}
		if (options.getBatchSize() != null) {
			aggregation.batchSize(options.getBatchSize());
		}
		// A max time of 0 or less counts as no limit and is not applied.
		if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
			aggregation.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
		}
		return aggregation;
	}
}
