/*
 * Holds a job id and a list of ScriptUnits, and converts them to and from a plain map of strings,
 * integers, lists and nested maps. toMap always writes version 2 with the id as a string. The map
 * constructor reads that form or the version 1 form, which holds a UUID object directly. copy
 * round-trips through that map, so the copy gets new ScriptUnit objects with the same ids and no
 * listeners; copyWithNewIds then replaces the job and unit ids. registerConverters sets XStream
 * field and type aliases for the model classes.
 */
package t3.eldanex.gui.script.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportConfig;
import t3.utils.export.ExportOptionsPage;

public class ScriptJob {

    /**
     * Job id; regenerateIds replaces it.
     */
    UUID abg;

    /**
     * Raw list of ScriptUnit elements. setUnits stores the caller's list itself rather than
     * copying its entries, and toMap and regenerateIds cast every element to ScriptUnit.
     */
    private List abh = new ArrayList<>();

    /**
     * Format version written by toMap; the map constructor parses the id string only for versions
     * above 1.
     */
    private static final int VERSION = 2;

    public ScriptJob(UUID jobId) {
        this.abg = jobId;
    }

    public ScriptJob(Map map) {
        this.abh = new ArrayList<>();

        // Version 2 or later, such as the output of toMap, stores the id as a string and is parsed
        // back; version 1 stores the UUID object itself.
        if (map.containsKey("jobId") && ((Integer) map.get("version"))
                .intValue() > 1) {
            this.abg = UUID.fromString((String) map.get("jobId"));
        } else if (map.containsKey("jobId") && ((Integer) map.get("version"))
                .intValue() == 1) {
            this.abg = (UUID) map.get("jobId");
        } else {
            this.abg = UUID.randomUUID();
        }

        // Each nested unit map is rebuilt through ScriptUnit.fromMap, keeping its order.
        List<Map> unitMaps = (List) map.get("intelliShellScriptJobUnits");

        for (Map m : unitMaps) {
            abh.add(ScriptUnit.fromMap(m));
        }
    }

    public UUID getJobId() {
        return abg;
    }

    public void setUnits(List units) {
        this.abh = units;
    }

    public List getUnits() {
        return abh;
    }

    public Map toMap() {
        Map map = new HashMap();

        map.put("version", VERSION);
        // The id goes out as a string and the units as maps, so the result holds no UUID or
        // ScriptUnit objects and matches the version 2 branch of the map constructor.
        map.put("jobId", abg.toString());
        map.put("intelliShellScriptJobUnits", (List) ((List<ScriptUnit>) abh)
                .stream()
                .map(ScriptUnit::toMap)
                .collect(Collectors.toList()));

        return map;
    }

    public ScriptJob copy() {
        // The copy keeps the job id and the unit ids, since toMap writes them and the constructor
        // reads them back.
        return new ScriptJob(this.toMap());
    }

    public ScriptJob copyWithNewIds() {
        ScriptJob job = copy();
        job.regenerateIds();

        return job;
    }

    /**
     * Changes this job in place; each unit gets a new unit id, but the units' source ids are not
     * touched.
     */
    public void regenerateIds() {
        this.abg = UUID.randomUUID();
        for (ScriptUnit unit : (List<ScriptUnit>) abh) {
            unit.regenerateId();
        }
    }

    // Aliases keep XStream data compatible with the older stored field and type names
    public static void registerConverters(XStream xstream) {
        // getDeclaredField only confirms that each named field exists and hands back its own name.
        // A missing field throws NoSuchFieldException, and every alias after it is then skipped.
        try {
            xstream.aliasField("IZ", ScriptJob.class, ScriptJob.class
                    .getDeclaredField("abg").getName());
            xstream.aliasField("Ja", ScriptJob.class, ScriptJob.class
                    .getDeclaredField("abh").getName());
            xstream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abi").getName());
            xstream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("LK").getName());
            xstream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abj").getName());
            xstream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abk").getName());
            xstream.aliasField("Je", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abl").getName());
            xstream.aliasField("IA", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("aaM").getName());
            xstream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abm").getName());
            xstream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abn").getName());
            xstream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class
                    .getDeclaredField("abo").getName());
            // The alias IA is used again here for a different class; each field alias is bound to
            // the class passed with it.
            xstream.aliasField("IA", UnitLabels.class, UnitLabels.class
                    .getDeclaredField("aaM").getName());
            xstream.aliasField("Ji", IndexedUnit.class, IndexedUnit.class
                    .getDeclaredField("abp").getName());
            xstream.aliasField("Gb", IndexedUnit.class, IndexedUnit.class
                    .getDeclaredField("XU").getName());
            xstream.aliasField("Jj", IndexedUnit.class, IndexedUnit.class
                    .getDeclaredField("abq").getName());
            xstream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class
                    .getDeclaredField("abr").getName());
            xstream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class
                    .getDeclaredField("abs").getName());
            xstream.aliasField("Jm", TargetValidity.class, TargetValidity.class
                    .getDeclaredField("abt").getName());
            xstream.aliasField("Jn", TargetValidity.class, TargetValidity.class
                    .getDeclaredField("abu").getName());
            xstream.aliasField("bsa", ExportConfig.class, ExportConfig.class
                    .getDeclaredField("aAi").getName());
            xstream.aliasField("boa", ExportConfig.class, ExportConfig.class
                    .getDeclaredField("bVv").getName());

            // Seven type aliases follow, one per class: five model classes and two export classes.
            // UnitLabels gets no type alias.
            xstream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptUnit.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.d", IndexedUnit.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.f", TargetValidity.class);
            xstream.aliasType("t3.utils.export.u", ExportOptionsPage.class);
            xstream.aliasType("t3.utils.export.w", ExportConfig.class);
        }
        catch (NoSuchFieldException e) {
            // The failure is only logged, and the method returns normally.
            Logger.error(e, "Field not found");
        }
    }
}
