/*
 * Wraps a bucket's file entry: its id, name, length, upload date and metadata, built from the
 * driver's GridFSFile by fromGridFSFile. The name and metadata can change later. Raw metadata text
 * and an invalid flag are kept beside the parsed metadata, and setting parsed metadata clears the
 * raw text.
 */
package t3.utils.gridfs;

import java.util.Date;

import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.client.gridfs.model.GridFSFile;

import app.utils.document.Document2;
import t3.utils.mongo.DocumentConverter;

/**
 * A file entry of a GridFS bucket as shown in the browser.
 */
public class StoredFile {

	private final BsonValue id;
	private String name;
	private final long length;
	private final Date uploadDate;
	private Document2 metadata;
	private String rawMetadata;
	private boolean metadataInvalid;

	public StoredFile(BsonValue id, String name, long length, Date uploadDate, Document2 metadata) {
		this.id = id;
		this.name = name;
		this.length = length;
		this.uploadDate = uploadDate;
		this.metadata = metadata;
	}

	public static StoredFile fromGridFSFile(GridFSFile file) {
		Document meta = file.getMetadata();
		// An entry without metadata keeps null instead of an empty converted document.
		return new StoredFile(file.getId(), file.getFilename(), file.getLength(), file.getUploadDate(),
				meta == null ? null : DocumentConverter.convert(meta));
	}

	public BsonValue getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLength() {
		return length;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public Document2 getMetadata() {
		return metadata;
	}

	public void setMetadata(Document2 metadata) {
		this.metadata = metadata;
		// Clears the raw text, so hasRawMetadata becomes false once parsed metadata replaces it.
		this.rawMetadata = null;
	}

	public boolean hasRawMetadata() {
		return rawMetadata != null;
	}

	public String getRawMetadata() {
		return rawMetadata;
	}

	public void setMetadataInvalid(boolean metadataInvalid) {
		this.metadataInvalid = metadataInvalid;
	}
}
