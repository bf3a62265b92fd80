/*
 * Immutable snapshot of a shell session: which shell it is, whether its status is ok, the host,
 * database and user it uses, its prompt and its read preference mode and tag sets. equals compares
 * every one of these fields. hashCode mixes only shellId, statusOk, host, db, user and prompt,
 * which stays consistent with equals because equal objects agree on every field.
 */
package t3.utils.shell;

import java.util.Objects;

import t3.utils.connman.ReadPrefMode;

/**
 * This class contains a status for the mongoshell.  It details where the shell is connected to, what DB it is
 * pointed at, what user was used for authentication and the read preference.
 */
public class ShellStatus
{

    /**
     * Identifies the shell the status belongs to; two sessions with otherwise identical settings
     * still differ through it.
     */
    private final int shellId;

    private final boolean statusOk;

    private final String host;
    private final String db;
    private final String user;
    /**
     * The prompt text the shell shows for this status.
     */
    private final String prompt;
    private final ReadPrefMode readPrefMode;
    /**
     * Tag sets kept as plain text rather than parsed.
     */
    private final String readPrefTagSets;


    public ShellStatus(int shellId,
                       boolean statusOk,
                       String host,
                       String db,
                       String user,
                       String prompt,
                       ReadPrefMode readPrefMode,
                       String readPrefTagSets)
    {
        this.shellId = shellId;
        this.statusOk = statusOk;
        this.host = host;
        this.db = db;
        this.user = user;
        this.prompt = prompt;
        this.readPrefMode = readPrefMode;
        this.readPrefTagSets = readPrefTagSets;
    }

    public boolean isStatusOk()
    {
        return statusOk;
    }

    public String getDb()
    {
        return db;
    }

    public String getHost()
    {
        return host;
    }

    public String getUser()
    {
        return user;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public ReadPrefMode getReadPrefMode()
    {
        return readPrefMode;
    }

    public String getReadPrefTagSets()
    {
        return readPrefTagSets;
    }

    @Override
    public String toString()
    {
        return "ShellStatus{" +
                "shellId=" + shellId +
                ", statusOk=" + statusOk +
                ", host='" + host + '\'' +
                ", db='" + db + '\'' +
                ", user='" + user + '\'' +
                ", prompt='" + prompt + '\'' +
                ", readPrefMode='" + readPrefMode + '\'' +
                ", readPrefTagSets='" + readPrefTagSets + '\'' +
                '}';
    }

    /**
     * The getClass check means an instance of a subclass never equals a plain ShellStatus, even
     * with identical fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShellStatus that = (ShellStatus) o;

        if (shellId != that.shellId) return false;
        if (statusOk != that.statusOk) return false;
        if (!Objects.equals(host, that.host)) return false;
        if (!Objects.equals(db, that.db)) return false;
        if (!Objects.equals(user, that.user)) return false;
        if (!Objects.equals(readPrefMode, that.readPrefMode)) return false;
        if (!Objects.equals(readPrefTagSets, that.readPrefTagSets)) return false;
        return Objects.equals(prompt, that.prompt);
    }

    /**
     * Standard 31-multiplier hash with null strings counting as 0. Example: shellId 2, statusOk
     * true and all strings null give 2*31+1 = 63, then four more multiplications by 31 give
     * 63*923521 = 58181823.
     */
    @Override
    public int hashCode()
    {
        int result = shellId;
        result = 31 * result + (statusOk ? 1 : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (db != null ? db.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (prompt != null ? prompt.hashCode() : 0);
        return result;
    }

}
