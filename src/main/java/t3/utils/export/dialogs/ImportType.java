/*
 * Lists the kinds of import the dialog offers, each tying a short title and a longer description
 * to the scheduled task type that carries it out. Descriptions embed the product name from
 * AppEnvironment, read once when the enum is initialized, and some contain explicit line breaks
 * for display. The feature that gates each type comes from its task type, so availability follows
 * the task rather than a separate setting.
 */
package t3.utils.export.dialogs;

import t3.core.tasks.ScheduledTask;
import app.utils.AppEnvironment;
import app.utils.AppFeature;

public enum ImportType
{
    /**
     * The title lists the compatible tools, and the product name appears in both title and
     * description.
     */
    JSON("JSON - MongoDB Shell, " + AppEnvironment.getProductName() + ", mongoexport",
           "Import collections from JSON formatted files created with " + AppEnvironment.getProductName() +
                   " or 'mongoexport' compatible tools.", ScheduledTask.JSON_IMPORT),

    CSV("CSV",
        "Import a collection from a CSV formatted file created with " + AppEnvironment.getProductName() +
                " or other applications like MS Excel. You will be able to preview\n" +
                "the imported data as well as configure the import process.", ScheduledTask.CSV_IMPORT),

    SQL("SQL database",
        "Import data from a live SQL database.", ScheduledTask.SQL_IMPORT),

    /**
     * The description spells out the expected layout: one subfolder per database, with a .bson and
     * a .metadata.json file, or their .gz forms, for each collection.
     */
    BSON_FOLDER("BSON - mongodump folder",
                     "Import databases and collections from a mongodump folder created with " + AppEnvironment.getProductName() +
                             " or MongoDB's 'mongodump' command-line\n" +
                             "tool using the 'mongorestore' executable. It expects a dump root folder with a " +
                             "subfolder for each database containing two files per\n" +
                             "collection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression\n" +
                             "was used. Additionally, an 'option.bson' file generated with 'oplog.bson' can exist in the root folder.",
                     ScheduledTask.BSON_FOLDER_IMPORT),

    /**
     * Archive contents cannot be browsed, so the description tells users they can still select a
     * single database or collection.
     */
    BSON_ARCHIVE("BSON - mongodump archive",
            "Import databases and collections from a mongodump archive file created with " + AppEnvironment.getProductName() +
                    " or MongoDB's 'mongodump --archive'\n" +
                    "command line tool using the 'mongorestore' executable. Please note that the content of a mongodump " +
                    "archive cannot be browsed.\nIt is still possible to select any single database or collection (if available).",
                    ScheduledTask.BSON_ARCHIVE_IMPORT),

    COLLECTION("Another collection",
                "Import data from another collection, allowing you to specify how duplicates are handled.",
                    ScheduledTask.COLLECTION_IMPORT);

    private final String descriptionTitle;
    private final String descriptionExtra;
    private final ScheduledTask taskType;

    ImportType(String title, String description, ScheduledTask taskType)
    {
        descriptionTitle = title;
        descriptionExtra = description;
        this.taskType = taskType;
    }

    public String getDescriptionTitle()
    {
        return descriptionTitle;
    }
    public String getDescriptionExtra()
    {
        return descriptionExtra;
    }

    /**
     * The gating feature is taken from the task type rather than stored on the enum.
     */
    public AppFeature getAppFeature()
    {
        return taskType.getAppFeature();
    }
    public ScheduledTask getTaskType()
    {
        return taskType;
    }
}
