/*
 * Provides a text field for entering a field name, with a red message label that reports a
 * duplicate or invalid name as the user types. A modify listener on the text checks uniqueness
 * first, then emptiness, then NameValidator, shows or hides the label to match, and then passes
 * the current text to the registered change listener. The initial name is set as the last step of
 * construction, so the label state already matches that name. isValid lets callers test the same
 * uniqueness and validity rules without reading the label.
 */
package t3.eldanex.gui.view;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.CommonUtils;
import app.utils.NameValidator;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

class FieldNameEditor {
   private static final String invalidNameMessage = "Not a valid field name for MongoDB";
   private static final String duplicateNameMessage = "A field with this name already exists";
   /**
    * Supplies the initial name (name) and the set of names already in use (takenNames) that
    * uniqueness is checked against.
    */
   private final ExistingNames fieldModel;
   private final Text nameText;
   private final Label messageLabel;
   /**
    * Never null: it starts as a no-op and setChangeListener swaps a null argument for a no-op, so
    * the modify listener can call it without checking.
    */
   private Consumer changeListener;

   /**
    * Builds two filling composites on the parent, one for the text and one for the message, so the
    * message sits in its own grid cell.
    */
   public static FieldNameEditor create(Composite parent, ExistingNames names) {
      Composite textArea = new Composite(parent, 0);
      textArea.setLayoutData(GridDataBuilder.fill().build());
      textArea.setLayout(GridLayoutBuilder.compact().build());
      ContainerComposite messageArea = new ContainerComposite(parent, 0);
      messageArea.setLayoutData(GridDataBuilder.fill().build());
      messageArea.setLayout(GridLayoutBuilder.compact().build());
      return new FieldNameEditor(textArea, messageArea, names);
   }

   /**
    * The caller supplies the message area, and the text is placed directly in the given parent.
    */
   public static FieldNameEditor createWithMessageArea(Composite parent, ContainerComposite messageArea, ExistingNames names) {
      return new FieldNameEditor(parent, messageArea, names);
   }

   private FieldNameEditor(Composite parent, ContainerComposite messageArea, ExistingNames names) {
      this.changeListener = CommonUtils.noOpConsumer();
      this.fieldModel = names;
      this.nameText = (Text)TextFactory.TEXT.create(parent);
      this.nameText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
      this.messageLabel = new Label(messageArea, 0);
      // Red tone shifted by the theme's colour offset; with an offset of 0 this is (200, 58, 58).
      this.messageLabel.setForeground(ThemeColors.rgb(200 + ThemeSettings.INSTANCE.colorOffset(), 58 + ThemeSettings.INSTANCE.colorOffset(), 58 + ThemeSettings.INSTANCE.colorOffset()));
      // Size the label for the longest message so that switching messages does not change the layout
      GC gc = new GC(this.messageLabel);
      // Measures both messages' pixel widths with the GC and keeps the wider one; the GC must be
      // disposed once measuring is done.
      String longest = (String)Lists.newArrayList(new String[]{"Not a valid field name for MongoDB", "A field with this name already exists"}).stream().max(Comparator.comparingInt((message) -> {
         return gc.textExtent(message).x;
      })).get();
      gc.dispose();
      this.messageLabel.setText(longest);
      this.messageLabel.setVisible(false);
      this.nameText.addModifyListener((event) -> {
         // Duplicates are checked before emptiness, so an empty string found in takenNames still
         // shows the duplicate message.
         if (!this.isNameUnique()) {
            this.messageLabel.setText("A field with this name already exists");
            this.messageLabel.setVisible(true);
         } else if (this.isNameEmpty()) {
            this.messageLabel.setVisible(false);
         } else if (!this.isValidName()) {
            this.messageLabel.setText("Not a valid field name for MongoDB");
            this.messageLabel.setVisible(true);
         } else {
            this.messageLabel.setVisible(false);
         }

         // Runs after the label is updated, whether or not the name is acceptable.
         this.changeListener.accept(this.nameText.getText());
      });
      this.nameText.setText(names.name);
   }

   public void setName(String name) {
      this.nameText.setText(name);
   }

   public void setChangeListener(Consumer<String> listener) {
      this.changeListener = (Consumer)ObjectUtils.defaultIfNull(listener, CommonUtils.noOpConsumer());
   }

   private boolean isNameUnique() {
      return !this.fieldModel.takenNames.contains(this.nameText.getText());
   }

   private boolean isValidName() {
      return NameValidator.validate(this.nameText.getText(), "").isEmpty();
   }

   /**
    * Ignores emptiness, so whether an empty name passes depends on NameValidator reporting
    * problems for it.
    */
   public boolean isValid() {
      return this.isNameUnique() && this.isValidName();
   }

   private boolean isNameEmpty() {
      return this.nameText.getText() == null || this.nameText.getText().isEmpty();
   }

   public Text getNameText() {
      return this.nameText;
   }
}
