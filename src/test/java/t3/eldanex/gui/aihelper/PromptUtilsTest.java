/*
 * Checks that merging a fresh column scan into an earlier prompt entry keeps the user's choices. A
 * field switched off before stays out of the prompt suffix, even when the rescan reports a new
 * type for it.
 */
package t3.eldanex.gui.aihelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.aihelper.model.ColumnHint;
import t3.eldanex.gui.aihelper.model.PromptDataInfo;
import t3.eldanex.gui.aihelper.model.PromptDataKey;
import t3.eldanex.gui.aihelper.model.PromptDataSet;

class PromptUtilsTest {

	@Test
	void aRescanKeepsTheFieldsTheUserLeftOutOfThePrompt() {
		PromptDataKey key = new PromptDataKey(UUID.randomUUID(), "people", "shop", "people");
		PromptDataInfo before = new PromptDataInfo(key, List.of(new ColumnHint("name", "String"), new ColumnHint("age", "Int32")));
		// Field index 1 is "age", so this is the choice that the rescan must carry over.
		before.getFields().get(1).setEnabled(false);

		PromptDataInfo rescan = new PromptDataInfo(key, List.of(new ColumnHint("name", "String"), new ColumnHint("age", "Double")));
		PromptUtils.mergeInto(rescan, before.isEnabled(true));

		// Only "name" is in the suffix, so the new Double type of "age" did not switch it back on.
		assertEquals("\nCollection people has the fields: name (String)", new PromptDataSet(List.of(rescan)).getSuffix());
	}
}
