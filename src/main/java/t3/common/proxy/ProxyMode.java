package t3.common.proxy;

/**
 * The modes for proxy selection.
 */
public enum ProxyMode {
	/** Do not use a proxy */
	NO_PROXY,
	/** Respects the system proxy settings */
	SYSTEM
}
