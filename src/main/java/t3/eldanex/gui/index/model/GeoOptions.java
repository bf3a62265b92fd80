package t3.eldanex.gui.index.model;

import com.mongodb.client.model.IndexOptions;

/**
 * The geospatial options of an index: the 2d bounds and bit precision, the 2dsphere version and the geoHaystack
 * bucket size. A null option is left to the server's default.
 */
public class GeoOptions {

	private Double lowerBound;
	private Double upperBound;
	private Integer bitPrecision;
	private Integer sphereVersion;
	private Double bucketSize;

	public Double getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(Double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public Double getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(Double upperBound) {
		this.upperBound = upperBound;
	}

	public Integer getBitPrecision() {
		return bitPrecision;
	}

	public void setBitPrecision(Integer bitPrecision) {
		this.bitPrecision = bitPrecision;
	}

	public Integer getSphereVersion() {
		return sphereVersion;
	}

	public void setSphereVersion(Integer sphereVersion) {
		this.sphereVersion = sphereVersion;
	}

	public Double getBucketSize() {
		return bucketSize;
	}

	public void setBucketSize(Double bucketSize) {
		this.bucketSize = bucketSize;
	}

	/**
	 * Sets the options that are given on the driver's index options.
	 */
	public void applyTo(IndexOptions options) {
		// Every option is set in one chain, nulls included, so a null clears any value set on the
		// same options before.
		options.min(lowerBound).max(upperBound).bits(bitPrecision).sphereVersion(sphereVersion).bucketSize(bucketSize);
	}
}
