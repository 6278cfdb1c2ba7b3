package com.welvalor.management.guishell.form.options;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Look and Feel wrapper. Each of these objects corresponds to an avaiable Java / Swing look and feel.
 * This class also provides the list of all installed look and feels and the current look and feel.
 *
 */
public class Laf {
   public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/options/Laf.java,v 1.6 2014/03/03 20:58:04 devuser Exp $"; //$NON-NLS-1$

   /**
    * Built once in the static block and returned as-is by getLafs(), so callers share the same
    * mutable list.
    */
   private static List<Laf> lafs = new ArrayList<Laf>();
   private static Laf current;
   static {
      // discover available laf's
      for (UIManager.LookAndFeelInfo lafi : UIManager.getInstalledLookAndFeels() ) {
         Laf laf = new Laf(lafi.getName(), lafi.getClassName(), null);
         lafs.add(laf);
      }

      // add our home grown laf's
      lafs.add(new Laf("jGoodies", "com.jgoodies.looks.plastic.PlasticXPLookAndFeel", -1));

      // find the current laf from the installed look and feel and, if present, the jide extension style
      String className = UIManager.getLookAndFeel().getClass().getName();
      UIDefaults defaults = UIManager.getDefaults();
      Integer style = null;
      if (LookAndFeelFactory.isJideExtensionInstalled()) {
         // The style stays null when no JIDE extension is installed, so only entries without a
         // style can match exactly.
         style = defaults.getInt("jidesoft.extensionStyle");
      }
      // Can be null when the running look and feel is not in the list.
      current = findLaf(className, style);
   }

   private String name;
   private String className;
   private Integer style;


   /**
    * Instantiate the corresponding look and feel.
    * @param name
    * @param className
    * @param style
    */
   public Laf(String name, String className, Integer style) {
      this.name = name;
      this.className = className;
      this.style = style;
   }


   public static List<Laf> getLafs() {
      return lafs;
   }


   /**
    * Find the Laf corresponding to the class and style arguments.
    * @param className
    * @param style
    * @return
    */
   private static Laf findLaf(String className, Integer style)  {
      for (Laf laf : lafs) {
         if( laf.className.equals(className) ) {
            // This compares Integer references, not values; it only reliably matches when both are
            // null or both are cached small integers.
            if( laf.style == style ) {
               return laf;
            }
            else if( laf.style != null && laf.style == -1 ) {
               return laf;
            }
         }
      }
      return null;
   }


   public static Laf getCurrentLaf() {
      return current;
   }


   /**
    * Install the look and feel and, if a style is set, the jide extension.
    * @param laf
    * @throws Exception
    */
   public static void installLaf(Laf laf) throws Exception {
      if (laf == null) {
         // A null argument installs the default look and feel and extension; current is then set
         // to null.
         LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
      }
      else {
         UIManager.setLookAndFeel(laf.className);
         if (laf.style != null) {
            if (laf.style == -1) {
               // Passing no style argument lets the library choose its default extension style.
               LookAndFeelFactory.installJideExtension();
            }
            else {
               LookAndFeelFactory.installJideExtension(laf.style);
            }
         }
      }
      // Only updated after installation succeeds; if it throws, current keeps its old value.
      current = laf;
   }

   public static Laf getLaf(String name) {
      for( Laf laf : lafs ){
         if( laf.name.equals(name) ) {
            return laf;
         }
      }
      return null;
   }

   public String getName() {
      return name;
   }
   public String getClassName() {
      return className;
   }
   public Integer getStyle() {
      return style;
   }
}
