/*
 * Models one export step: a script, a data source with its id and label, a target with its file
 * path text, a unit number and a list of path listeners. The private constructors derive the
 * source id and UnitLabels from the data source, and setSource keeps the three in step. toMap
 * writes a version 2 map of strings, integers and nested maps, and fromMap reads that or the
 * version 1 form, which holds the objects directly. exportTo creates the output path and passes
 * its string to each listener in the order they were added.
 */
package t3.eldanex.gui.script.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.source.SourceFactory;
import t3.utils.export.source.SourceType;
import t3.utils.export.source.DataSource;
import t3.utils.io.path.PathUtils;

public class ScriptUnit {

    /**
     * Unit id, replaced by regenerateId; the source id LK is kept separately and survives that
     * call.
     */
    UUID   abi;
    UUID   LK;
    String abj;
    String abk;

    UnitLabels abl;

    DataSource aaM;
    ScriptTarget abm;

    /**
     * Raw list of Consumer objects. notifyListeners casts each to Consumer<String>, so every
     * listener must accept a String.
     */
    private List abn = new ArrayList<>();
    private Integer abo;

    private ScriptUnit(UUID id, String script, String targetFilePath, DataSource ds, Integer unitNumber, ScriptTarget target) {
        this.abi = id;
        this.LK = ds.getId();
        this.abj = script;
        this.abk = targetFilePath;
        this.aaM = ds;
        this.abo = unitNumber;
        this.abm = target;
        setLabel(new UnitLabels(ds));
    }

    /**
     * Leaves the script, file path, target and unit number null; create uses this form.
     */
    private ScriptUnit(UUID id, DataSource ds) {
        this.abi = id;
        this.LK = ds.getId();
        this.aaM = ds;

        setLabel(new UnitLabels(ds));
    }

    public static ScriptUnit create(UUID id, DataSource ds) {
        // A null id is replaced by a random UUID.
        return new ScriptUnit(null != id ? id : UUID.randomUUID(), ds);
    }

    public UUID getUnitId() {
        return abi;
    }

    public void setLabel(UnitLabels label) {
        this.abl = label;
    }

    public Integer getUnitNumber() {
        return abo;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.abo = unitNumber;
    }

    public UnitLabels getLabel() {
        return abl;
    }

    public UUID getSourceId() {
        return LK;
    }

    public void setSourceId(UUID sourceId) {
        this.LK = sourceId;
    }

    public String getScript() {
        return abj;
    }

    public void setScript(String script) {
        this.abj = script;
    }

    public DataSource getSource() {
        return aaM;
    }

    /**
     * Returns the target file path text, which setTarget overwrites with the target's description.
     */
    public String getDisplayName() {
        return abk;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.abk = targetFilePath;
    }

    public void setSource(DataSource source) {
        this.aaM = source;
        this.LK = source.getId();
        setLabel(new UnitLabels(source));
    }

    public boolean hasValidSource() {
        return null != aaM && aaM.isValid();
    }

    public ScriptTarget getTarget() {
        return abm;
    }

    public void setTarget(ScriptTarget target) {
        this.abm = target;
        // Keeps the file path text equal to the target description, so afterwards both the display
        // name and toMap's targetFilePath show it.
        this.abk = target.describe();
    }

    public String describe() {
        // Looks the connection up by the stored source id; an unknown id prints a placeholder
        // instead of failing.
        Connection2 connection = (Connection2) ConnectionManager.getInstance().getConnection(getSourceId());
        StringBuilder buffer = new StringBuilder();
        buffer.append("Source connection (MongoDB):\n\t")
              .append(null != connection ? connection.getDescription() : "<Connection not found>");
        buffer.append("\nTarget File path:\n\t ").append(getTarget().describe());
        return buffer.toString();
    }

    public String getFileExtension() {
        return ".txt";
    }

    public void regenerateId() {
        this.abi = UUID.randomUUID();
    }

    public void addListener(Consumer c) {
        abn.add(c);
    }

    public Path exportTo(Path path) {
        // The listeners get the path created here, not the path passed in.
        Path exportPath = PathUtils.createOutputPath(path);

        notifyListeners(exportPath);

        return exportPath;
    }

    public void notifyListeners(Path path) {
        abn.forEach((c) -> {
            ((Consumer<String>) c).accept(path.toString());
        });
    }

    public Map toMap() {
        Map map = new HashMap(7);

        // The version is always 2 here, so fromMap parses unitId from its string and rebuilds the
        // source through SourceFactory.
        map.put("version",                        2);
        map.put("unitId",                         getUnitId().toString());
        map.put("script",                         getScript());
        map.put("targetFilePath",                 getDisplayName());
        // fromMap reads the "type" entry of this nested map as a SourceType name, so a round trip
        // relies on that entry being present.
        map.put("source",                         getSource().toMap());
        map.put("unitNumber",                     (Integer) getUnitNumber());
        map.put("intelliShellScriptTarget",       getTarget().toMap());

        return map;
    }

    public static ScriptUnit fromMap(Map map) {
        UUID unitId                 = null;
        String script               = null;
        String targetFilePath       = null;
        DataSource source           = null;
        ScriptTarget target         = null;
        Integer unitNumber          = null;

        // Version 1 maps hold the objects themselves, later versions hold their serialized forms
        if (null != map.get("version") && ((Integer) map.get("version"))
                .intValue() > 1) {
            unitId = UUID.fromString((String) map.get("unitId"));
        } else {
            unitId = (UUID) map.get("unitId");
        }
        script = (String) map.get("script");
        targetFilePath = (String) map.get("targetFilePath");

        // Version 2 or later rebuilds the source from its map through SourceFactory; a map with no
        // version is read as version 1.
        if (null != map.get("version") && ((Integer) map.get("version"))
                .intValue() > 1) {
            final Map sMap = (Map) map.get("source");
            source = SourceFactory.create(SourceType
                    .valueOf((String) sMap.get("type")), sMap);

        } else {
            source = (DataSource) map.get("source");
        }

        unitNumber = (Integer) map.get("unitNumber");
        // The target is read from its map in both versions.
        target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));

        // The source id and label are derived from the rebuilt source, and neither is stored in
        // the map.
        return new
                ScriptUnit(unitId, script, targetFilePath, source, unitNumber, target);
    }
}
