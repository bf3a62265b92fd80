package t3.utils.proxy;

/**
 * The kind of proxy a saved connection goes through.
 */
public enum ProxyType {
	NONE, SOCKS, HTTP
}
