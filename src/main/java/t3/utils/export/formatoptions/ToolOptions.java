package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.NameValueOption;

/**
 * The command line options a mongodump or mongorestore run is given, in the order they were added.
 */
public class ToolOptions {

	private final List<NameValueOption> options = new ArrayList<>();

	/**
	 * A second option with the same name is kept as well; findOption returns the earlier one.
	 */
	public void addOption(NameValueOption option) {
		options.add(option);
	}

	public void removeOption(NameValueOption option) {
		// Matches by name, so every option of that name is removed, whatever its value.
		options.removeIf(existing -> existing.getName().equals(option.getName()));
	}

	public Optional<NameValueOption> findOption(String name) {
		return options.stream().filter(option -> option.getName().equals(name)).findFirst();
	}

	public List<NameValueOption> getOptions() {
		return options;
	}

	/**
	 * The options as program arguments: a flag alone, or {@code --name=value}.
	 */
	public List<String> toArguments() {
		List<String> arguments = new ArrayList<>();
		for (NameValueOption option : options) {
			arguments.add(option.hasValue() ? option.getName() + "=" + option.getValue() : option.getName());
		}
		return arguments;
	}
}
