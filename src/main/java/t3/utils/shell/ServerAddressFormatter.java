package t3.utils.shell;

import com.mongodb.ServerAddress;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import org.pmw.tinylog.Logger;

/***
 * Formats a ServerAddress object into a host:port string usable in a connection string. IPV6 addresses are
 * enclosed in [].
 *
 */
public class ServerAddressFormatter
{

    /**
     * For example, host "::1" on port 27017 gives "[::1]:27017", and "db1" gives "db1:27017". A
     * parse failure is logged and the host is left unbracketed.
     */
    public static String formatHostPort(ServerAddress serverAddress)
    {
        Logger.warn("Incoming params: serverAddress [" + serverAddress + "]");
        String finalHost = serverAddress.getHost();
        try {
            // Enclose IPV6 in []
            if (new HostName(serverAddress.getHost()).isAddress(IPAddress.IPVersion.IPV6)) {
                finalHost = "[" + serverAddress.getHost() + "]";
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
        return finalHost + ":" + serverAddress.getPort();
    }


}
