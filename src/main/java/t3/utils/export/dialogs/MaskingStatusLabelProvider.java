/*
 * Column label for an import target's masking status. It shows "N/A" unless the active license is
 * a trial or the license is enterprise. A unit with no rule set reads "0 fields masked". Otherwise
 * the field count is followed by NumberFormatter.pluralize's form of "field" and "masked".
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.common.license.License;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleSet;
import app.utils.AppEnvironment;
import app.utils.NumberFormatter;

class MaskingStatusLabelProvider extends ColumnLabelProvider {
   @Override
   public String getText(Object element) {
      License license = AppEnvironment.getLicense();
      if (!AppEnvironment.getActiveLicense().isTrialLicense() && !license.isEnterprise()) {
         return "N/A";
      } else {
         ImportTarget target = (ImportTarget)element;
         MaskingRuleSet ruleSet = target.getMaskingUnit().getRuleSet();
         if (ruleSet == null) {
            return "0 fields masked";
         } else {
            int count = ruleSet.getFieldCount();
            return count + " " + NumberFormatter.pluralize("field", count) + " masked";
         }
      }
   }
}
