/*
 * Opens a template when the dialog's cancel callback fires; onConfirm does nothing.
 */
package app.tattoo.ui;

import java.io.File;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TemplateApplyCallback implements ActionListener {
   public final TattooMainActivity activity;
   public final File file;
   public final String fileName;

   public TemplateApplyCallback(TattooMainActivity activity, String fileName, File file){
      this.activity  = activity;
      this.fileName = fileName;
      this.file = file;
   }

   @Override
   public void onCancel() {
      // selectedTemplateName is replaced by this file's path only for data.qc. Otherwise the earlier
      // selectedTemplateName is used.
      if(fileName.equalsIgnoreCase("data.qc"))
      {
         activity.selectedTemplateName = file.getAbsolutePath();
      }
      // getParent drops the file name, so ".../rose/data.qc" loads ".../rose". The theme dialog is
      // then closed if it is showing.
      String filePth = (new File(activity.selectedTemplateName)).getParent();
      activity.loadTemplate(filePth,false);
      if (activity.themeDialog != null && activity.themeDialog.isShowing()) {
         activity.themeDialog.dismiss();
      }
   }

   @Override
   public void onConfirm() {

   }

}
