package t3.utils.connman;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * The colours the user gave to the databases, collections and servers of a connection, by path (e.g. database,
 * folder, collection).
 */
public class ConnectionColors {

	private static final Gson GSON = new Gson();
	private static final Type MAP_TYPE = new TypeToken<Map<String, Integer>>() {
	}.getType();

	private final File file;
	private final Connection2 config;
	private Map<String, Integer> colors = new HashMap<>();

	ConnectionColors(File file, Connection2 config) {
		this.file = file;
		this.config = config;
		if (file.isFile()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Map<String, Integer> loaded = GSON.fromJson(in, MAP_TYPE);
				if (loaded != null) {
					colors = loaded;
				}
			} catch (IOException | JsonParseException e) {
				Logger.error(e, "Cannot read colours from {}", file);
			}
		}
	}

	/**
	 * @return the colour, or null for none
	 */
	public synchronized Color getColor(String... path) {
		Integer rgb = colors.get(String.join("\u0000", path));
		return rgb == null ? null : new Color(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
	}

	/**
	 * @param color the colour; null removes it
	 */
	public synchronized void setColor(Color color, String... path) {
		String key = String.join("\u0000", path);
		if (color == null) {
			colors.remove(key);
		} else {
			colors.put(key, color.getRed() << 16 | color.getGreen() << 8 | color.getBlue());
		}
		try {
			Files.createDirectories(file.getParentFile().toPath());
			try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				GSON.toJson(colors, MAP_TYPE, out);
			}
		} catch (IOException e) {
			Logger.error(e, "Cannot save colours to {}", file);
		}
	}

	/**
	 * The colour that marks things of a database (its tabs): the database's own colour, else the connection's.
	 */
	public Color colorFor(String database) {
		Color color = database == null ? null : getColor(database);
		return color != null ? color : config.getColorSettings().getColor();
	}
}
