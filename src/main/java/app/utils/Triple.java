package app.utils;

/**
 * Three values held together, read through its public fields.
 */
public class Triple<A, B, C> {

	/**
	 * The fields are final but their objects may still change. No equals or hashCode is defined,
	 * so two triples compare by identity.
	 */
	public final A first;
	public final B second;
	public final C third;

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
