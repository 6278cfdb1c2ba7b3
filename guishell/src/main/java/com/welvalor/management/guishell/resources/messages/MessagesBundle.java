/*
 * Keeps one shared instance that looks up localized interface strings from the MessagesBundle
 * resource bundle family. The current locale is the JVM default locale. Each set method goes
 * through setLocale, which changes Locale.getDefault() for the whole process and reloads the
 * bundle, and each is method compares against that default. getString trims and lowercases the key
 * and falls back to the key itself when it is missing; the getMessage overloads that take
 * parameters fill MessageFormat placeholders instead.
 */
package com.welvalor.management.guishell.resources.messages;

import com.welvalor.management.guishell.component.EgenUtil;

import java.io.PrintStream;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class MessagesBundle {
	public static final String	RCSID	= "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/resources/messages/MessagesBundle.java,v 1.1 2013/08/22 19:23:05 jdoe Exp $";

	private static Logger logger = Logger.getLogger(MessagesBundle.class.getName());

	public enum Language {
		English, French, German, Italian, Japanese
	};

	/**
	 * Built eagerly when the class loads, so loading it already sets the process default locale to
	 * English through the constructor.
	 */
	private static final MessagesBundle INSTANCE = new MessagesBundle();

	/**
	 * Holds the bundle for the locale last passed to setLocale.
	 */
	protected ResourceBundle messages = null;

	private MessagesBundle() {
		try {
			String lang = null;
			if (lang == null) {
				setDefaultLanguage();
			} 
			else if (lang.equalsIgnoreCase(Language.French.toString())) {
				setFrench();
			} 
			else if (lang.equalsIgnoreCase(Language.German.toString())) {
				setGerman();
			} 
			else if (lang.equalsIgnoreCase(Language.Italian.toString())) {
				setItalian();
			} 
			else if (lang.equalsIgnoreCase(Language.Japanese.toString())) {
				setJapanese();
			}
			else {
				// English by default
				setEnglish();
			}
		} 
		catch (Exception e) {
			// Use default Locale
			setDefaultLanguage();
		}
		messages = ResourceBundle.getBundle("com.welvalor.management.guishell.resources.messages.MessagesBundle", getLocale());
	}

	public static MessagesBundle getInstance() {
		return INSTANCE;
	}

	public void setDefaultLanguage() {
		setEnglish();
	}

	public boolean isEnglish() {
		// Compares by value, so an equal but separately built locale counts too.
		return getLocale().equals(Locale.ENGLISH);
	}

	public void setEnglish() {
		setLocale(Locale.ENGLISH);
	}

	public boolean isGerman() {
		return getLocale().equals(Locale.GERMANY);
	}

	public void setGerman() {
		setLocale(Locale.GERMANY);
	}

	public boolean isJapanese() {
		return getLocale().equals(Locale.JAPAN);
	}

	public void setJapanese() {
		setLocale(Locale.JAPAN);
	}

	public boolean isFrench() {
		return getLocale().equals(Locale.FRANCE);
	}

	public void setFrench() {
		setLocale(Locale.FRANCE);
	}

	public boolean isItalian() {
		return getLocale().equals(Locale.ITALY);
	}

	public void setItalian() {
		setLocale(Locale.ITALY);
	}

	/**
	 * The locale is read live from the process default, so code elsewhere that calls
	 * Locale.setDefault changes what this reports, while messages keeps the old bundle until
	 * setLocale runs.
	 */
	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Locale[] getLocales() {
		return Locale.getAvailableLocales();
	}

	public void setLocale(Locale locale) {
		// This is process-wide and affects all locale-sensitive formatting in the JVM; it must
		// come first because the next line loads the bundle for getLocale().
		Locale.setDefault(locale);
		messages = ResourceBundle.getBundle("com.welvalor.management.guishell.resources.messages.MessagesBundle", getLocale());
	}

	public void setLocale(String language, String country) {
		// For example ("en", "GB") builds en_GB, and getBundle falls back to less specific bundles
		// when no exact one exists.
		setLocale(new Locale(language, country));
	}

	public String getString(String key) {
		// Keys that EgenUtil.isEmptyString flags are logged and answered with an empty string,
		// with no lookup.
		if (EgenUtil.isEmptyString(key)) {
			logger.warning("Empty key passed to the message bundle!");
			return "";
		}

		//!!!! in the code, all bundles must be lower case !!!!
		String normalizedKey = key.trim().toLowerCase();

		String ret = null;
		try {
			ret = messages.getString(normalizedKey);
		} 
		catch (Exception e) {
			// A missing key yields the normalized key, so " Unknown.Message " shows as
			// "unknown.message" rather than failing.
			ret = normalizedKey;
		}
		return ret;
	}

	public String getMessage(String key) {
		return getString(key);
	}

	public String getMessage(String key, String param) {
		// Unlike getString, the key is used exactly as given, and a missing key throws
		// MissingResourceException to the caller.
		String pattern = messages.getString(key);
		return MessageFormat.format(pattern, param);
	}

	public String getMessage(String key, Object... params) {
		// A call with a single String argument binds to the overload above; other calls, such as
		// "template" with a String, Integer and Date, fill {0}, {1} and {2} here.
		MessageFormat formatter = new MessageFormat(messages.getString(key), getLocale());
		return formatter.format(params);
	}

	public int localeCompare(String str1, String str2) {
		// The comparison is negative, zero or positive under the current locale's collation rules.
		Collator collator = Collator.getInstance(getLocale());
		return collator.compare(str1, str2);
	}

	public static void main(String[] args) {
		MessagesBundle bundle = MessagesBundle.getInstance();

		System.out.println("Available Locales:");
		Locale[] locales = bundle.getLocales();
		for (int i = 0; i < locales.length; i++) {
			String language = locales[i].getLanguage();
			String country = locales[i].getCountry();
			String locName = locales[i].getDisplayName();
			System.out.println("  language:" + language + ", country:" + country + ", name:" + locName);
		}

		System.out.println(bundle.getMessage("overview"));
		bundle.setEnglish();
		printSamples(bundle, "default");
		bundle.setLocale("en", "US");
		printSamples(bundle, "American");
		bundle.setLocale("en", "GB");
		printSamples(bundle, "British");
		bundle.setFrench();
		printSamples(bundle, "French");
		bundle.setGerman();
		printSamples(bundle, "German");
		bundle.setItalian();
		printSamples(bundle, "Italian");
		bundle.setJapanese();
		printSamples(bundle, "Japanese");
	}

	public static void printSamples(MessagesBundle bundle, String lang) {
		PrintStream out = System.out;
		out.println("Using the " + lang + " language bundle:");
		out.println("  " + bundle.getMessage("greetings", "Sam"));
		out.println("  " + bundle.getMessage("inquiry"));
		out.println("  " + bundle.getMessage("farewell"));
		out.println("  " + bundle.getMessage("unknown.message"));
		// The inner getMessage("alert") resolves first and its text becomes the template's first
		// argument.
		out.println("  " + bundle.getMessage("template", bundle.getMessage("alert"), new Integer(7), new Date()));
	}

}
